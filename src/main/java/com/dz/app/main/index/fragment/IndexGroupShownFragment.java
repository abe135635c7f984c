/*
 * Shows one list of Index entries in a vertical RecyclerView through IndexShownAdapter, with the
 * type and row mode read from the fragment arguments. onAttach takes the host context as both the
 * IndexProvider and the OnItemSelectedListener. The host must implement both for the list to have
 * data and to react to taps.
 */
package com.dz.app.main.index.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dz.app.R;
import com.dz.app.base.BaseFragment;
import com.dz.app.main.index.adapter.IndexShownAdapter;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.quote.index.IndexProvider;
import com.velvono.quote.index.entity.Index;

public class IndexGroupShownFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private IndexProvider mIndexProvider;
    private OnItemSelectedListener<Index> mCallback;


    @Override
    public int getLayoutResource() {
        return R.layout.fragment_index_group_shown;
    }

    @Override
    public void initLayout(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recycle_view_id);
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        // initData uses mRecyclerView, so initLayout must have run first. Without arguments no
        // adapter is attached and the list stays empty.
        if (bundle != null) {
            String type = bundle.getString("type");
            // Mode defaults to 1, the checkbox mode, when the arguments hold no arg value.
            int mode = bundle.getInt("arg", 1);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            IndexShownAdapter adapter = new IndexShownAdapter(getContext(), type, mode, mIndexProvider, mCallback);
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A context that does not implement IndexProvider makes the cast throw, and the field is
        // set to null; the adapter then treats null as having no provider.
        try {
            mIndexProvider = (IndexProvider) context;
        } catch (Exception e) {
            mIndexProvider = null;
        }
        try {
            // The generic type argument is not checked at runtime, so only a context that does not
            // implement OnItemSelectedListener at all falls into the catch.
            mCallback = (OnItemSelectedListener<Index>) context;
        } catch (Exception e) {
            mCallback = null;
        }
    }
}
