/*
 * Shows an editing screen for one indicator's numeric parameters and applies the edits. The
 * indicator arrives serialized in the launch extras, and each parameter becomes an inflated row
 * with a name, a value label, plus and minus buttons and a seek bar, followed by an escaped help
 * text. Every edit writes the new value straight back into the Param objects of mIndex and sets
 * isParamChanged. On confirm, edits are either sent as a local broadcast or, when launched with a
 * "from" tag, copied into the cached user group and written to the indicator file before a second
 * broadcast is sent. Resetting reloads defaults from an asset group that a background thread loads
 * at start.
 */
package com.dz.app.main.index.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dz.app.R;
import com.dz.app.base.AppBaseActivity;
import com.dz.app.base.BaseActivity;
import com.dz.common.AppUtil;
import com.velvono.quote.index.IndexConst;
import com.velvono.quote.index.IndexManager;
import com.velvono.quote.index.entity.Group;
import com.velvono.quote.index.entity.Index;
import com.velvono.quote.index.entity.Param;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexParamModifyActivity extends AppBaseActivity {

    /**
     * Any non-empty "from" extra selects the indicator-file path in confirm; this is the only
     * value the code passes.
     */
    private static final String FROM_KLINE = "from_kline";

    /**
     * Read only by confirm; set by every accepted edit, and left true after a reset so confirm
     * still applies it.
     */
    private boolean isParamChanged = false;
    /**
     * True when the indicator's parent name equals the ma_type string resource.
     */
    private boolean isMAType = false;
    /**
     * Number of parameters marked deleted so far; reset to zero by resetDefaultParam.
     */
    private int deleteCount = 0;
    private Index mIndex;
    /**
     * Null until the background load started in initContentData finishes; resetDefaultParam
     * refuses to run until then.
     */
    private Group mAssetGroup;
    private LinearLayout mContentLayout;
    private String mFrom;

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_index_param_modify;
    }

    @Override
    protected void initContentView(View contentView) {
        mContentLayout = (LinearLayout) contentView.findViewById(R.id.index_modify_layout_id);
        TextView submit = (TextView) contentView.findViewById(R.id.index_modify_submit_id);
        submit.setOnClickListener(v -> confirm());
        TextView defaultTv = (TextView) contentView.findViewById(R.id.index_modify_submit_default_id);
        defaultTv.setOnClickListener(v -> resetDefaultParam());
    }

    @Override
    protected void initContentData() {
        try {
            Bundle bundle = getIntent().getExtras();
            if(bundle == null) {
                throw new NullPointerException("缺少参数");
            }
            // A missing "object" extra makes createUIByIndex throw, which lands in the catch below
            // and shows the error toast.
            Index index = (Index) bundle.getSerializable("object");
            mFrom = bundle.getString("from", null);
            mIndex = index;
            createUIByIndex(index);
        } catch (Exception e) {
            LogUtils.ERROR.loge("修改指标参数异常："+ e.getMessage(),e);
            toast(R.string.index_modify_err_tip);
        } finally {
            // Runs in finally so the default asset group is loaded even when building the UI
            // failed.
            new Thread() {
                @Override
                public void run() {
                    mAssetGroup = IndexManager.getManager().getGroupFromAssets(IndexParamModifyActivity.this);
                }
            }.start();
        }
    }

    private void createUIByIndex(Index index) {
        // An indicator with no parameters still opens if it has help text, showing only that text.
        if(index == null || !index.hasParams()) {
            if(index == null || TextUtils.isEmpty(index.help)) {
                throw new IllegalArgumentException("参数错误，没有相关指标数据");
            } else {
                createHelpUI(index.help);
            }

        } else {
            // Decided before the rows are built, from the indicator's parent name.
            isMAType = UIUtils.getString(this,R.string.ma_type).equals(index.parentName);
            createContentUI(index.paramList);
            createHelpUI(index.help);
        }
    }

    private void createContentUI(List<Param> paramList) {
        // Clears old rows first so a reset rebuilds from scratch instead of appending.
        mContentLayout.removeAllViews();
        for (Param p : paramList) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_index_param_modify_item, mContentLayout, false);
            mContentLayout.addView(view,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            ContentViewHolder cvh = new ContentViewHolder(view);
            // Limits are parsed as doubles and truncated, so "5.9" gives 5.
            int max = (int)NumberUtils.toDouble(p.max);
            int min = (int)NumberUtils.toDouble(p.min);
            int defaultValue = (int)NumberUtils.toDouble(p.defaultStr);

            //修改视图内容
            view.setTag(cvh);
            cvh.mParam = p;
            cvh.mNameView.setText(p.name);
            cvh.mTextView.setText(defaultValue+"");
            cvh.mSeekBar.setMax(max);
            cvh.mSeekBar.setProgress(defaultValue);
            // Below API 26 the seek bar always starts at 0, so onSeekBarChanged filters values
            // under the minimum itself.
            if(UIUtils.isAPILevelUp26()) {
                cvh.mSeekBar.setMin(min);
            }

            //注册控件事件
            cvh.mAddView.setOnClickListener(v -> add(cvh,p));
            cvh.mReduceView.setOnClickListener(v -> reduce(cvh,p));
            // Registered after the initial setProgress, so filling in the defaults does not mark
            // the parameters as changed.
            cvh.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    onSeekBarChanged(cvh,p,progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
            cvh.mDeleteView.setVisibility(View.GONE);
        }
    }

    private void createHelpUI(String help) {
        TextView textView = new TextView(this);

        // Escapes every angle bracket, then restores only br, p and /p, so any other tag in the
        // help shows as literal text.
        String html = ((!TextUtils.isEmpty(help))? help.replace("<","&lt;")
                .replace(">","&gt;")
                .replace("&lt;br&gt;","<br>")
                .replace("&lt;p&gt;","<p>")
                .replace("&lt;/p&gt;","</p>"):help);

        textView.setText(UIUtils.fromHtml(html));
        textView.setTextSize(14f);
        textView.setTextColor(UIUtils.getColorByAttr(this,R.attr.index_modify_param_desc));
        textView.setLineSpacing(UIUtils.dp2px(this,5f),1.2f);
        int pd = UIUtils.dp2px(this,10f);
        textView.setPadding(pd,pd,pd,pd * 3);
        mContentLayout.addView(textView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void add(ContentViewHolder holder,Param p) {
        int max = (int)NumberUtils.toDouble(p.max);
        // Works from the shown value rather than the seek bar. With max 250 and 250 shown, 251
        // fails the check and nothing changes.
        int text = NumberUtils.toInt(holder.mTextView.getText().toString()) + 1;
        if(text <= max) {
            isParamChanged = true;
            holder.mTextView.setText(String.valueOf(text));
            // setProgress also fires onSeekBarChanged, which writes the same value again.
            holder.mSeekBar.setProgress(text);
            p.defaultStr = String.valueOf(text);
        }
    }

    private void reduce(ContentViewHolder holder,Param p) {
        int min = (int)NumberUtils.toDouble(p.min);
        int text = NumberUtils.toInt(holder.mTextView.getText().toString()) - 1;
        if(text >= min) {
            isParamChanged = true;
            holder.mTextView.setText(String.valueOf(text));
            holder.mSeekBar.setProgress(text);
            p.defaultStr = NumberUtils.format(text,3,true);
        }
    }

    private void deleteParams(View deleteView,Param p) {
        if(mIndex.hasParams()) {
            int size = mIndex.paramList.size();
            // Keeps at least one parameter. With three parameters, deletions at counts 0 and 1
            // succeed, and a third shows the tip toast.
            if(deleteCount < size - 1) {
                isParamChanged = true;
                deleteCount++;
                p.isDeleted = true;
                deleteView.setVisibility(View.GONE);
            } else {
                toast(R.string.index_delete_tip);
            }
        }
    }

    private void onSeekBarChanged(ContentViewHolder holder,Param p,int progress) {
        int max = (int) NumberUtils.toDouble(p.max);
        int min = (int) NumberUtils.toDouble(p.min);
        // Drops seek-bar positions outside the parameter's range. With min 2, dragging to 1 leaves
        // the label and value unchanged.
        if(progress > max || progress < min) return;
        holder.mTextView.setText(String.valueOf(progress));
        p.defaultStr = NumberUtils.format(progress,3,true);
        isParamChanged = true;
    }

    private void confirm() {
        if(isParamChanged) {
            // A "from" tag sends the edits down the file-writing path; that path finishes the
            // activity in its write callback instead of here.
            if(!TextUtils.isEmpty(mFrom)) {
                handleParamFromKlineAction(true);
                return;
            }
            sendBroadcast();
        }
        finish();
    }

    private void resetDefaultParam() {
        isParamChanged = false;
        deleteCount = 0;
        if(mAssetGroup != null) {
            try {
                Index index = mAssetGroup.findIndexBy(mIndex.id);
                // A copy is taken so edits do not touch the asset group's own objects; if no match
                // is found, createUIByIndex throws and the catch logs it.
                mIndex = (index != null)? index.copy():null;
                mContentLayout.removeAllViews();
                createUIByIndex(mIndex);
                // Writes the defaults to the indicator file without posting the broadcast or
                // closing the screen.
                handleParamFromKlineAction(false);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Marks the screen as changed even after a failed reset, so confirm still sends or
                // writes.
                isParamChanged = true;
            }
        } else {
            toast(R.string.index_is_reading);
        }
    }

    private void sendBroadcast() {
        Intent intent = new Intent("broadcast.action.CHANGE_INDEX_PARAM");
        // Sends the edited indicator whole; receivers get the Param values already updated by the
        // edit handlers.
        intent.putExtra("object", mIndex);
        sendLocalBroadcast(intent);
    }

    public static void startFromKline(Context context, Index index) {
        start(context,index,FROM_KLINE);
    }

    public static void start(Context context, Index index) {
        start(context,index,null);
    }

   /**
    * Shared launcher: the index is passed serialized under "object", and the title is taken from
    * its name.
    */
   private static void start(Context context, Index index, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("title",index.name);
        bundle.putSerializable("object",index);
        bundle.putString("from",from);
        BaseActivity.start(context,bundle,IndexParamModifyActivity.class);
   }

    /**
     * Removes the deleted parameters, then copies the result into the cached user group and writes
     * the indicator file. With isPostEvent set, the write callback also broadcasts the indicator
     * id and type and closes the screen. Any exception is caught and printed, so nothing is
     * written or broadcast.
     */
    private void handleParamFromKlineAction(boolean isPostEvent) {
        try {
            Index index = mIndex;
            if(index == null || !index.hasParams()) return;
            //需要删除的数据
            List<Param> oldParams = index.paramList;
            List<Param> removeParams = new ArrayList<>(oldParams.size());
            //指标中所有参数字符串
            List<String> content = UIUtils.asList(index.content.split(";"));
            for (Param p:oldParams) {
                if(p.isDeleted) {
                    removeParams.add(p);
                    for(String cStr:content) {
                        if(cStr.contains(p.name)) {
                            content.remove(cStr);
                            // Stops after one removal, so the loop never keeps iterating a list it
                            // has just changed.
                            break;
                        }
                    }
                }
            }
            if(removeParams.size() > 0) {
                // Removing after the loop keeps the iteration over oldParams free of changes.
                oldParams.removeAll(removeParams);
            }
            //同步用户缓存数据
            Group userGroup = IndexConst.USER_GROUP.get();
            if(userGroup != null) {
                Index userIndex = userGroup.findIndexBy(index.id);
                // Only an existing user copy with parameters is updated, and its list is replaced
                // in place instead of reassigned.
                if(userIndex != null && userIndex.hasParams()) {
                    userIndex.paramList.clear();
                    userIndex.paramList.addAll(index.paramList);
                    userIndex.content = UIUtils.toString(content,";");
                }
            }
            //写入指标文件
            AppUtil.writeIndexFile(this, userGroup,(code,message) -> {
                if(isPostEvent) {
                    Intent intent = new Intent("broadcast.action.CHANGE_INDEX_PARAM_FROM_KLINE");
                    intent.putExtra("currentBtnIndex",index.id);
                    intent.putExtra("arg",index.isMainSkillType());
                    sendLocalBroadcast(intent);
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Holds the views of one inflated row and is kept as that row's view tag; it is never attached
     * to a RecyclerView.
     */
    private static class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView mNameView;
        ImageView mReduceView;
        TextView mTextView;
        ImageView mAddView;
        SeekBar mSeekBar;
        TextView mDeleteView;
        Param mParam;

        ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            mNameView = itemView.findViewById(R.id.index_modify_name_id);
            mReduceView = itemView.findViewById(R.id.index_modify_reduce_id);
            mTextView = itemView.findViewById(R.id.index_modify_text_id);
            mAddView = itemView.findViewById(R.id.index_modify_add_id);
            mSeekBar = itemView.findViewById(R.id.index_modify_seek_bar_id);
            mDeleteView = itemView.findViewById(R.id.delete_id);
        }
    }
}
