/*
 * Screen that lists indicator groups in a left column and shows the chosen group's indicators in a
 * fragment on the right. It works in an add mode, where indicators are picked up to a cap of 22,
 * or a parameter-setting mode, where a tap opens an editor for that indicator. Startup reads the
 * mode from the intent, then builds an IndexHelper from the cached user group, or from a group
 * loaded on a background thread when none is cached. A main-looper message 0 then builds both
 * columns. The helper is the shared state: fragments read it through the IndexProvider methods,
 * selections and broadcast parameter updates change it, and the confirm button and onDestroy
 * persist or broadcast it.
 */
package com.dz.app.main.index.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dz.app.R;
import com.dz.app.base.AppBaseActivity;
import com.dz.app.main.index.fragment.IndexGroupShownFragment;
import com.dz.common.AccountUtil;
import com.velvono.common.BroadcastRegister;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.quote.index.IndexCacheData;
import com.velvono.quote.index.IndexCacheUtils;
import com.velvono.quote.index.IndexConst;
import com.velvono.quote.index.IndexHelper;
import com.velvono.quote.index.IndexManager;
import com.velvono.quote.index.IndexProvider;
import com.velvono.quote.index.entity.Group;
import com.velvono.quote.index.entity.Index;
import com.velvono.quote.index.entity.IndexGroup;
import com.velvono.quote.index.entity.Param;
import com.velvono.util.CommonUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 指标新增和指标参数设置页面
 */

public class IndexAddOrModifyActivity extends AppBaseActivity implements IndexProvider, OnItemSelectedListener<Index>,
        Handler.Callback {

    /**
     * 新增指标模式
     */
    public static final int INDEX_ADDITION_MODE = 1;

    /**
     * Most checks treat any value other than INDEX_ADDITION_MODE as setting mode, but onDestroy
     * broadcasts only when the mode equals this exact value.
     */
    private static final int PARAM_SETTING_MODE = 2;


    /**
     * Stays at addition when the intent has no extras or no "arg" key.
     */
    private int mMode = INDEX_ADDITION_MODE;
    private TextView mConfirmView;
    private LinearLayout mLeftLayout;
    private View mConfirmLayout;

    /**
     * Assigned either on the main thread or on the worker thread, always before message 0 is sent,
     * so createUI sees it set.
     */
    private IndexHelper mIndexHelper;
    /**
     * One holder per group, in the order of getIndexGroupList; click handling walks this list to
     * recolour every title.
     */
    private List<LeftViewHolder> mLeftViewHolderList;
    /**
     * Keyed by group name, which is also the left title's text, so a title click finds its
     * fragment by that text; groups sharing a name overwrite each other here.
     */
    private HashMap<String, IndexGroupShownFragment> mIndexGroupShownFragmentMap;

    private BroadcastRegister mBroadcastRegister;
    /**
     * Both starters store the mode under "arg", which initContentData reads back.
     */
    public static void startForAddition(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("title", UIUtils.getString(context, R.string.index_add_skill2));
        bundle.putInt("arg", INDEX_ADDITION_MODE);

        start(context, bundle, IndexAddOrModifyActivity.class);
    }

    public static void startForSetting(Context context) {

        Bundle bundle = new Bundle();
        bundle.putString("title", UIUtils.getString(context, R.string.index_param_setting));
        bundle.putInt("arg", PARAM_SETTING_MODE);

        start(context, bundle, IndexAddOrModifyActivity.class);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_index_add;
    }

    @Override
    protected void initContentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mMode = bundle.getInt("arg", INDEX_ADDITION_MODE);
        }
        // In setting mode the confirm button is hidden and its container is shrunk to a height of
        // 1 rather than removed.
        if (mMode != INDEX_ADDITION_MODE) {
            mConfirmView.setVisibility(View.GONE);
            UIUtils.setViewHeight(mConfirmLayout, 1);
        }

        // The callback is this activity and the looper is the main one, so the UI build always
        // runs on the UI thread, even when the helper is built in the background.
        Handler handler = new Handler(Looper.getMainLooper(), this);
        Group group = IndexConst.USER_GROUP.get();
        String account = AccountUtil.getNewAccount(this);
        // Even with a cached group, the UI build is still deferred through the message queue
        // rather than called directly.
        if (group != null) {
            mIndexHelper = new IndexHelper(mActivity, group, account);
            handler.sendEmptyMessage(0);
        } else {
            // With no cached group, loading happens off the main thread, then message 0 hands
            // control back to the main thread.
            new Thread() {
                @Override
                public void run() {
                    Group group = IndexManager.getManager().getGroup(IndexAddOrModifyActivity.this);
                    mIndexHelper = new IndexHelper(mActivity, group, account);
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 means mIndexHelper is ready; any other message is left for other handlers.
        if (msg.what == 0) {
            createUI();
            setConfirmViewText();
            return true;
        }
        return false;
    }

    /**
     * Only add mode shows a count; with 5 indicators checked, the label becomes the confirm text
     * followed by "(5)".
     */
    private void setConfirmViewText() {
        if (mMode == INDEX_ADDITION_MODE) {
            String text = UIUtils.getString(IndexAddOrModifyActivity.this, R.string.index_add_confirm)
                    + "(" + mIndexHelper.getIndexCount() + ")";
            mConfirmView.setText(text);
        }
    }

    private void createUI() {
        createLeftContentUI();
        createRightContentUI();
    }

    /**
     * Rebuilds the left column from scratch. Theme colours are resolved once and shared by every
     * title and listener. The first group starts checked and the rest start normal.
     */
    private void createLeftContentUI() {
        List<IndexGroup> groups = mIndexHelper.getIndexGroupList();
        int groupSize = groups.size();
        mLeftLayout.removeAllViews();

        mLeftViewHolderList = new ArrayList<>(groupSize);
        int checkedTextColor = UIUtils.getColorByAttr(this, R.attr.index_modify_left_title_checked);
        int leftTextColor = UIUtils.getColorByAttr(this, R.attr.index_modify_left_title);

        int checkedBgColor = UIUtils.getColorByAttr(this, R.attr.index_modify_left_title_checked_bg);
        int leftBgColor = UIUtils.getColorByAttr(this, R.attr.index_modify_left_title_bg);
        IndexGroup group;
        for (int i = 0; i < groupSize; i++) {
            group = groups.get(i);
            View editGroupView = LayoutInflater.from(this).inflate(R.layout.activity_index_add_left_item, mLeftLayout, false);
            LeftViewHolder holder = new LeftViewHolder(editGroupView);
            holder.mTitleView.setText(group.name);
            mLeftViewHolderList.add(holder);

            mLeftLayout.addView(editGroupView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (i == 0) {
                holder.isChecked = true;
                holder.mTitleView.setTextColor(checkedTextColor);
                holder.mTitleView.setBackgroundColor(checkedBgColor);
            } else {
                holder.isChecked = false;
                holder.mTitleView.setTextColor(leftTextColor);
                holder.mTitleView.setBackgroundColor(leftBgColor);
            }
            // Each listener carries its own holder, which handleLeftViewHolder compares by
            // identity to find the clicked title.
            holder.mTitleView.setOnClickListener(new BoundClickListener(this, holder, checkedTextColor, leftTextColor, checkedBgColor, leftBgColor));
        }
    }

    /**
     * Creates one fragment per group with the mode and group name as arguments, but commits only
     * the first. The rest stay unattached until their title is clicked.
     */
    private void createRightContentUI() {
        List<IndexGroup> groups = mIndexHelper.getIndexGroupList();
        int groupSize = groups.size();
        mIndexGroupShownFragmentMap = new HashMap<>(groupSize);
        IndexGroup group;
        for (int i = 0; i < groupSize; i++) {
            group = groups.get(i);
            Bundle bundle = new Bundle();
            bundle.putInt("arg", mMode);
            bundle.putString("type", group.name);
            IndexGroupShownFragment fragment = new IndexGroupShownFragment();
            fragment.setArguments(bundle);
            mIndexGroupShownFragmentMap.put(group.name, fragment);

            if (i == 0) {
                getSupportFragmentManager().beginTransaction().replace(R.id.index_addition_right_layout_id,
                        fragment, group.name).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Static entry used by BoundClickListener; it only forwards to the instance method on the
     * given activity.
     */
    public static void handleLeftTitleClick(IndexAddOrModifyActivity activity,
                                            LeftViewHolder mHolder, int checkedTextColor,
                                            int leftTextColor, int checkedBgColor,
                                            int leftBgColor, View view) {
        activity.onLeftTitleClicked(mHolder, checkedTextColor, leftTextColor, checkedBgColor, leftBgColor, view);
    }

    /**
     * Visits every holder, so after a click only the clicked holder is marked checked.
     */
    private void onLeftTitleClicked(LeftViewHolder mHolder, int checkedTextColor, int leftTextColor, int checkedBgColor, int leftBgColor, View view) {
        for (LeftViewHolder holder : mLeftViewHolderList) {
            handleLeftViewHolder(holder, mHolder, checkedTextColor, leftTextColor, checkedBgColor, leftBgColor);
        }
    }

    /**
     * The clicked holder is matched by identity, not by title text. The fragment swap sits in the
     * matching branch, so it runs once per click.
     */
    private void handleLeftViewHolder(LeftViewHolder holder, LeftViewHolder mHolder, int checkedTextColor, int leftTextColor, int checkedBgColor, int leftBgColor) {
        if (holder == mHolder) {
            holder.isChecked = true;
            holder.mTitleView.setTextColor(checkedTextColor);
            holder.mTitleView.setBackgroundColor(checkedBgColor);
            showIndexGroupShownFragment(holder.mTitleView.getText().toString());
        } else {
            holder.isChecked = false;
            holder.mTitleView.setTextColor(leftTextColor);
            holder.mTitleView.setBackgroundColor(leftBgColor);
        }
    }

    /**
     * The text comes from the title, which createLeftContentUI set to the group name; with no
     * match, the right side is left unchanged.
     */
    private void showIndexGroupShownFragment(String text) {
        IndexGroupShownFragment fragment = mIndexGroupShownFragmentMap.get(text);
        if (fragment != null) {
            // The replace removes whatever fragment is in the right container, but the map keeps
            // each instance, so returning to a group reuses the same fragment object.
            getSupportFragmentManager().beginTransaction().replace(R.id.index_addition_right_layout_id,
                    fragment, text).commitAllowingStateLoss();
        }
    }

    @Override
    protected void initContentView(View view) {
        mLeftLayout = view.findViewById(R.id.index_addition_left_layout_id);
        mConfirmLayout = view.findViewById(R.id.index_addition_submit_fl_id);
        mConfirmView = view.findViewById(R.id.index_addition_submit_id);
        // Confirming first persists any changed selection, then closes the screen.
        mConfirmView.setOnClickListener(v -> {
            writeSkillIfNeed();
            finish();
        });
        // Listens locally for an Index carried in the "object" extra; onDestroy unregisters it.
        mBroadcastRegister = BroadcastRegister.registerLocal(this,
                (context, intent) -> updateParamFromBroadcast(intent),
                new String[]{"broadcast.action.CHANGE_INDEX_PARAM"});
    }

    /**
     * Set once any broadcast parameter has been applied; onDestroy uses it to decide whether to
     * broadcast the group.
     */
    private boolean isIndexParamChanged = false;
    /**
     * Copies each broadcast parameter's defaultStr onto the helper's Param with the same indicator
     * id and parameter name. A null index, null paramList or empty paramList changes nothing and
     * leaves the flag unset.
     */
    private void updateParamFromBroadcast(Intent intent) {
        Index index = (Index) intent.getSerializableExtra("object");
        if (index != null && index.paramList != null) {
            for (Param param : index.paramList) {
                mIndexHelper.findParamBy(index.id, param.name).defaultStr = param.defaultStr;
                isIndexParamChanged = true;
            }
        }
    }

    /**
     * 指标全集有变动时写入本地缓存
     */
    private void writeSkillIfNeed() {
        // Acts only in add mode, and only when the helper reports a change. It writes the full
        // cache list for the current account, calls removeIndexUnchecked with that same list and
        // account, then raises the global ALL_SKILL_CHANGED flag.
        if (mMode == INDEX_ADDITION_MODE && mIndexHelper.isAllSkillListChanged()) {
            String account = AccountUtil.getNewAccount(this);
            final List<IndexCacheData> list = mIndexHelper.getAllIndexCacheDataList();
            IndexCacheUtils.writeAllSkillList(this, list, account);
            IndexCacheUtils.removeIndexUnchecked(this, list, account);
            IndexConst.ALL_SKILL_CHANGED.set(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastRegister != null) {
            mBroadcastRegister.unregisterLocal();
        }

        // Setting mode only: if any parameter changed, the helper's group is sent on the
        // write-index-file action.
        if (isIndexParamChanged && mMode == PARAM_SETTING_MODE) {
            Intent intent = new Intent("broadcast.action.WRITE_INDEX_FILE");
            intent.putExtra("object", mIndexHelper.getGroup());
            sendLocalBroadcast(intent);
        }
    }

    /**
     * These IndexProvider answers go straight to the helper and rely on it already being built.
     */
    @Override
    public List<Index> getIndexList(String coreId) {
        return mIndexHelper.getIndexListBy(coreId);
    }

    @Override
    public boolean isChecked(Index index) {
        return mIndexHelper.isChecked(index);
    }

    @Override
    public void onItemSelected(View v, Index index, int position) {
        if (mMode == INDEX_ADDITION_MODE) {
            // In add mode, an index that is already checked always reaches onIndexSelected, but an
            // unchecked one is accepted only while fewer than 22 are checked. At 22, selecting an
            // unchecked index unticks the CheckBox and shows the limit toast instead.
            if (mIndexHelper.isChecked(index) || mIndexHelper.getIndexCount() < 22) {
                mIndexHelper.onIndexSelected(index);
                setConfirmViewText();
            } else {
                if (v instanceof CheckBox) {
                    ((CheckBox) v).setChecked(false);
                }
                CommonUtils.toast(IndexAddOrModifyActivity.this, R.string.index_max_count_addition);
            }
        } else {
            // In setting mode a tap opens the parameter editor for that index and leaves the
            // selection unchanged.
            IndexParamModifyActivity.start(this, index);
        }
    }

    /**
     * Holds one left title row; isChecked records which title currently uses the checked colours.
     */
    static class LeftViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleView;
        View mMarkView;
        boolean isChecked = false;

        LeftViewHolder(View view) {
            super(view);
            mTitleView = view.findViewById(R.id.index_addition_title_id);
            mMarkView = view.findViewById(R.id.index_addition_mark_id);
        }
    }
}
