/*
 * Lists all indicators for the current account in a drag-sortable list, and lets the user reorder
 * them or reset them to the default order. Each drop reorders the adapter's list in memory and
 * sets a flag. onPause saves the order and raises the shared ALL_SKILL_CHANGED flag, and onResume
 * after a pause reloads the list when that flag is set. Tapping an item opens the parameter editor
 * in file-writing mode. Local broadcasts trigger indicator-file writes and mark parameter changes.
 */
package com.dz.app.main.index.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dz.app.R;
import com.dz.app.base.AppBaseActivity;
import com.dz.app.base.BaseActivity;
import com.dz.app.main.index.adapter.IndexSettingAdapter;
import com.dz.common.AccountUtil;
import com.dz.common.AppUtil;
import com.velvono.common.BroadcastRegister;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.quote.index.IndexCacheData;
import com.velvono.quote.index.IndexCacheUtils;
import com.velvono.quote.index.IndexConst;
import com.velvono.quote.index.entity.Group;
import com.velvono.quote.index.entity.Index;
import com.velvono.util.UIUtils;
import com.velvono.widget.drag.DragSortListView;

import java.util.List;

/**
 * 设置->指标排序
 */
public class IndexSettingActivity extends AppBaseActivity implements OnItemSelectedListener<IndexCacheData> {

    /**
     * Set by drops only; nothing here clears it, so every later pause saves again.
     */
    private boolean isSkillRankingChanged = false;//指标挂件排序是否发生变化
    /**
     * Lets onResume skip the reload on the first resume after creation.
     */
    private boolean isPause = false;//当前页面是否暂停过
    /**
     * The account key used for every read and write of the saved order.
     */
    private String account;
    private IndexSettingAdapter mAllSkillAdapter;
    private BroadcastRegister mBroadcastRegister;

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_index_setting;
    }

    @Override
    protected void initContentView(View contentView) {
        account = AccountUtil.getNewAccount(this);
        DragSortListView listView = (DragSortListView) contentView.findViewById(R.id.index_main_list_view_id);
        List<IndexCacheData> allSkillList = IndexCacheUtils.readAllSkillList(this,account);
        IndexSettingAdapter settingAdapter = new IndexSettingAdapter(this,allSkillList);
        listView.setAdapter(settingAdapter);
        settingAdapter.setOnItemSelectedListener(this);
        mAllSkillAdapter = settingAdapter;
        // Order is only marked changed here; the save happens in onPause.
        listView.setDropListener((from, to) -> {
            dropList(from, to, mAllSkillAdapter);
            isSkillRankingChanged = true;
        });

        // Both launch other screens; their changes show up through the onResume reload.
        contentView.findViewById(R.id.index_setting_add_id).setOnClickListener(v -> IndexAddOrModifyActivity.startForAddition(mActivity));
        contentView.findViewById(R.id.index_setting_modify_id).setOnClickListener(v -> IndexAddOrModifyActivity.startForSetting(mActivity));
    }

    @Override
    protected void initContentData() {
        setTitle(R.string.setting);
        mRightTextView.setText(R.string.index_reset);
        mRightTextView.setPadding(0,0,UIUtils.dp2px(this,12f),0);
        mRightTextView.setVisibility(View.VISIBLE);

        // Registered here and released in onDestroy, so broadcasts are handled only while the
        // activity exists.
        mBroadcastRegister = BroadcastRegister.registerLocal(this,(context, intent) -> {
            String action = intent.getAction();
            if("broadcast.action.WRITE_INDEX_FILE".equals(action)) {
                Group userGroup = (Group) intent.getSerializableExtra("object");
                writeIndexFile(userGroup);
            } else if("broadcast.action.CHANGE_INDEX_PARAM".equals(action)) {
                // Only raises the shared flag; the screen's own list is not refreshed.
                IndexConst.INDEX_PARAM_CHANGED.set(Boolean.TRUE);
            }
        },new String[]{"broadcast.action.WRITE_INDEX_FILE","broadcast.action.CHANGE_INDEX_PARAM"});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBroadcastRegister != null) {
            mBroadcastRegister.unregisterLocal();
        }
    }

    private void dropList(int from, int to, IndexSettingAdapter adapter){
        List<IndexCacheData> datas = adapter.getDataList();
        // Remove then insert at the target. In [A,B,C] moving 0 to 2 gives [B,C] and then [B,C,A].
        IndexCacheData c = datas.remove(from);
        datas.add(to,c);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        if(isSkillRankingChanged) {
            List<IndexCacheData> allSkillList = mAllSkillAdapter.getDataList();
            //保存指标排序
            IndexCacheUtils.writeAllSkillList(this,allSkillList,account);
            // Shared flag, so other screens and this screen's onResume know to reload the saved
            // order.
            IndexConst.ALL_SKILL_CHANGED.set(isSkillRankingChanged);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isPause) {
            isPause = false;
            Boolean isChange = IndexConst.ALL_SKILL_CHANGED.get();
            // Guards against an unset flag before unboxing the Boolean.
            if(isChange != null && isChange) {
                List<IndexCacheData> allSkillList = IndexCacheUtils.readAllSkillList(this,account);
                mAllSkillAdapter.updateDataList(allSkillList);
            }
        }
    }

    @Override
    protected void onRightTextClicked() {
        super.onRightTextClicked();
        // Saves the defaults right away and sets the shared flag, so no pause is needed before
        // other screens see them.
        List<IndexCacheData> allSkillList = IndexCacheUtils.getAllDefaultSkillList(this);
        //保存默认指标排序
        IndexCacheUtils.writeAllSkillList(this,allSkillList,account);
        IndexConst.ALL_SKILL_CHANGED.set(true);
        mAllSkillAdapter.updateDataList(allSkillList);
    }

    @Override
    public void onItemSelected(View view, IndexCacheData object, int position) {
        // The cached indicator is looked up by id; if no match is found, the tap does nothing.
        Index currentIndex = IndexCacheUtils.getCacheIndexBy(object.id);
        if(currentIndex != null){
            // Opened with the "from" tag, so confirming there writes the indicator file and posts
            // the from-kline broadcast instead of CHANGE_INDEX_PARAM.
            IndexParamModifyActivity.startFromKline(mActivity,currentIndex);
        }
    }

    public static void start(Context context) {
        BaseActivity.start(context, new Bundle(), IndexSettingActivity.class);
    }

    private void writeIndexFile(Group userGroup) {
        // Passes a null callback, so the write is not followed by any broadcast or UI update here.
        AppUtil.writeIndexFile(this,userGroup,null);
    }
}
