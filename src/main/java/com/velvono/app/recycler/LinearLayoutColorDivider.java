/*
 * Draws a solid divider of fixed thickness between items of a linear list, either horizontal or
 * vertical. The constructor resolves the color from a theme attribute through
 * UIUtils.getColorByAttr and converts the dimension resource to pixels. getItemOffsets reserves
 * that thickness after every item. onDraw fills the gap after each attached child except the last,
 * spanning the parent's padded height or width.
 */
package com.velvono.app.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvono.util.UIUtils;

/**
 * 功能描述：RecyclerView分割线<br>
 */

public class LinearLayoutColorDivider extends RecyclerView.ItemDecoration {

	private final Drawable mDivider;
	private final int      mOrientation;
	private final int      mSize;

	public LinearLayoutColorDivider(Context context, @AttrRes int color, @DimenRes int dismen, int orientation) {
		mDivider = new ColorDrawable(UIUtils.getColorByAttr(context, color));
		mSize = context.getResources().getDimensionPixelSize(dismen);
		mOrientation = orientation;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Every item, including the last one, gets the gap on its right when the list is
		// horizontal and on its bottom otherwise.
		if (mOrientation == LinearLayoutManager.HORIZONTAL) {
			outRect.set(0, 0, mSize, 0);// 向右偏移
		} else {
			outRect.set(0, 0, 0, mSize);// 向下偏移
		}
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		int left;
		int right;
		int top;
		int bottom;
		if (mOrientation == LinearLayoutManager.HORIZONTAL) {// 水平布局
			top = parent.getPaddingTop();
			bottom = parent.getHeight() - parent.getPaddingBottom();

			final int childCount = parent.getChildCount();
			// The loop stops one short of the child count, so 3 attached children get 2 dividers.
			for (int i = 0; i < childCount - 1; i++) {
				View child = parent.getChildAt(i);

				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				// The divider starts at the child's right edge plus its margin and covers the
				// reserved mSize pixels.
				left = child.getRight() + params.rightMargin;
				right = left + mSize;
				mDivider.setBounds(left, top, right, bottom);
				mDivider.draw(canvas);
			}
		} else {// 垂直布局
			left = parent.getPaddingLeft();
			right = parent.getWidth() - parent.getPaddingRight();
			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount - 1; i++) {
				View child = parent.getChildAt(i);

				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				// The divider starts at the child's bottom edge plus its margin and covers the
				// reserved mSize pixels.
				top = child.getBottom() + params.bottomMargin;
				bottom = top + mSize;
				mDivider.setBounds(left, top, right, bottom);
				mDivider.draw(canvas);
			}
		}
	}
}
