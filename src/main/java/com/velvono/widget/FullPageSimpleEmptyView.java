/*
 * A full-size TextView used as an empty or error placeholder: an icon above a grey message,
 * centred horizontally near the top. init sets the layout params, padding and text style. It takes
 * the icon and title from XML attributes when they are given, and otherwise falls back to
 * empty_page_icon and no_data. The constructors that take an icon and text then overwrite those
 * defaults.
 */
package com.velvono.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvono.R;
import com.velvono.util.UIUtils;

public class FullPageSimpleEmptyView extends TextView {

	public FullPageSimpleEmptyView(Context context) {
		super(context);
		init(context, null);
	}

	public FullPageSimpleEmptyView(Context context, String emptyTextString, int resIcon) {
		super(context);
		// init runs first with no attributes, so the default icon and text it sets are replaced on
		// the next lines.
		init(context, null);
		Drawable top = UIUtils.getDrawable(context, resIcon);
		setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		setText(emptyTextString);
	}

	public FullPageSimpleEmptyView(Context context, int resText, int resIcon) {
		super(context);
		init(context, null);
		Drawable top = UIUtils.getDrawable(context, resIcon);
		setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		setText(resText);
	}

	public FullPageSimpleEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setTextSize(14);
		setTextColor(UIUtils.getColor(context, R.color.gray_91));
		// The layout editor gets fixed pixel values equal to the dp values at 3x density: 40
		// becomes 120, 150 becomes 450 and 16 becomes 48.
		if(!isInEditMode()) {
			setPadding(UIUtils.dp2px(context, 40f), UIUtils.dp2px(context, 150f), UIUtils.dp2px(context, 40f), 0);
			setCompoundDrawablePadding(UIUtils.dp2px(context, 16f));
		}else{
			setPadding(120, 450, 120, 0);
			setCompoundDrawablePadding(48);
		}
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		// When attrs is null, obtainStyledAttributes still returns an array, so the -1 defaults
		// below apply.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FullPageEmptyView);
		int resIcon = typedArray.getResourceId(R.styleable.FullPageEmptyView_emptyIcon, -1);
		int resEmptyTextId = typedArray.getResourceId(R.styleable.FullPageEmptyView_emptyTitle, -1);
		// Any id not above 0, including the -1 default, falls back to no_data; the icon below
		// falls back the same way.
		String emptyTextString = context.getResources().getString(resEmptyTextId > 0 ? resEmptyTextId : R.string.no_data);
		setCompoundDrawablesWithIntrinsicBounds(0, resIcon > 0 ? resIcon : R.mipmap.empty_page_icon, 0, 0);
		setText(emptyTextString);
		typedArray.recycle();
	}

	public void showDefaultErrorView(){
		setIcon(R.mipmap.load_refresh);
		setText(R.string.fail_get_data_with_reload);
	}

	/**
	 * Ids of 0 or below are ignored, and the current icon stays.
	 */
	public void setIcon(int resIcon){
		if(resIcon>0){
			setCompoundDrawablesWithIntrinsicBounds(0, resIcon, 0, 0);
		}
	}

}
