/*
 * Lets the outer scroll view move by itself until scrollY reaches contentHeight, the top of the
 * child with id has_scroll_view_id (or of the view named by recycleViewParentId). The rest of a
 * drag or fling then goes to that child. onMeasure sizes the child and records contentHeight.
 * onNestedPreScroll and fling then compare scrollY with that value to decide how much the outer
 * view takes. When no child with that id exists, fling, onMeasure and onNestedPreScroll fall
 * through to the NewNestedScrollView behaviour.
 */
package com.velvono.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView

import androidx.recyclerview.widget.RecyclerView

import com.velvono.R
import com.velvono.util.FlingUtil

/**
 * 使用方法, 解决 RecyclerView 嵌套于 NestedScrollView 中
 * recycleViewParentId
 *  1. 若有 RV 默认位于 ScrollView 顶部, 则直接使用
 *  2. 若不直接位于 ScrollView 的头部,记录该View 的id 代入参数 recycleViewParentId
 */
class DZNestedScrollView : NewNestedScrollView {

    /**
     * Found by the fixed id has_scroll_view_id. Only a RecyclerView or a WebView can receive the
     * leftover velocity in fling.
     */
    private var canScrollView: View? = null;
    /**
     * The scroll offset where the outer view stops and the inner child takes over. It is refreshed
     * on every onMeasure pass that finds the child.
     */
    private var contentHeight = 0;
    /** 与顶部存在的偏移 */
    private var offsetHeight = 0
    /** 上方的父控件id */
    private var recyclerViewParentId = 0
    private var mContext: Context


    constructor(cn: Context) : super(cn) {
        mContext = cn;
    }

    constructor(cn: Context, attrs: AttributeSet) : super(cn, attrs) {
        mContext = cn;
        getAttrs(attrs)
    }

    constructor(cn: Context, attrs: AttributeSet, defStyleAttr: Int) : super(cn, attrs, defStyleAttr) {
        mContext = cn;
        getAttrs(attrs)
    }

    /**
     * 获取xml属性
     */
    private fun getAttrs(attrs: AttributeSet?) {
        attrs?.let {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.DZNestedScrollView);
            recyclerViewParentId = ta.getResourceId(R.styleable.DZNestedScrollView_recycleViewParentId, 0)
            // getDimension returns pixels as a float, and toInt drops the fraction.
            offsetHeight = ta.getDimension(R.styleable.DZNestedScrollView_offsetHeight, 0f).toInt()
            ta.recycle();
        }
    }

    override fun fling(velocityY: Int) {

        val childView = canScrollView;
        if (childView != null) {

            val totalLength = FlingUtil.getDistanceByVelocity(mContext, velocityY);
            if (scrollY < contentHeight) {
                val finalDistance = scrollY + totalLength;
                if (finalDistance <= contentHeight) {
                    super.fling(velocityY);
                } else {
                    // Splits one fling across both views, and both flings start at once. Example:
                    // contentHeight 600, scrollY 400 and totalLength 500 give distance 200 for the
                    // outer view and distance2 300 for the child. FlingUtil turns each distance
                    // back into a velocity, which then takes the sign of velocityY.
                    if (finalDistance > contentHeight) {
                        val distance = contentHeight - scrollY;
                        val distance2 = totalLength - distance;
                        val fvY = FlingUtil.getVelocityByDistance(mContext, distance.toDouble());
                        if (velocityY > 0) {
                            super.fling(fvY);
                        } else {
                            super.fling(-fvY);
                        }
                        val finalVY = FlingUtil.getVelocityByDistance(mContext, distance2.toDouble())
                        if (velocityY > 0) {
                            if (childView is RecyclerView) {
                                childView.fling(0, finalVY)
                            } else if (childView is WebView) {
                                childView.flingScroll(0, finalVY);
                            }
                        } else {
                            if (childView is RecyclerView) {
                                childView.fling(0, -finalVY)
                            } else if (childView is WebView) {
                                childView.flingScroll(0, -finalVY);
                            }

                        }
                    }
                }
            } else {
                super.fling(velocityY);
            }
        } else {
            super.fling(velocityY);
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        canScrollView = findViewById(R.id.has_scroll_view_id)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (this.canScrollView == null) {
            this.canScrollView = findViewById(R.id.has_scroll_view_id)
        }
        val canScrollView = this.canScrollView
        if (canScrollView != null) {
            val lp = canScrollView.layoutParams;
            // measuredHeight still holds the previous pass's value here, because super.onMeasure
            // runs after this line.
            lp.height = measuredHeight - offsetHeight
            canScrollView.layoutParams = lp
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            /**父控件的顶部 位置*/
            val paddingBottom = if (recyclerViewParentId == 0) {
                canScrollView.y.toInt()
            } else {
                findViewById<View>(recyclerViewParentId)?.top
                        ?: canScrollView.y.toInt()
            }
            contentHeight = paddingBottom

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        canScrollView?.let {
            // Consumes dy only while the outer view is above contentHeight. Example: contentHeight
            // 600, scrollY 550 and dy 100 scroll by 50 and report 50 consumed. Once scrollY is at
            // or past contentHeight, nothing is consumed and super is not called, since let
            // returns non-null.
            if (scrollY < contentHeight) {
                if ((scrollY + dy) <= contentHeight) {
                    scrollBy(0, dy);
                    consumed[1] = dy;
                    return;
                } else {
                    if ((scrollY + dy) > contentHeight) {
                        val deltaD = contentHeight - scrollY;
                        scrollBy(0, deltaD);
                        consumed[1] = deltaD;
                    }
                }
            }
        } ?: super.onNestedPreScroll(target, dx, dy, consumed, type)
    }


}
