/*
 * Limits how far a fling travels using the top and bottom space given to setFlingSpace, by
 * comparing FlingUtil's distance for the fling velocity with that space and flinging with
 * FlingUtil's velocity for the space when the distance is larger. It also keeps the raw Y of the
 * latest press or move in lastY.
 */
package com.velvono.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.velvono.util.FlingUtil

class NewRecyclerView 
@JvmOverloads constructor(c: Context, attrs: AttributeSet? = null, defStyle: Int = 0): RecyclerView(c, attrs, defStyle) {

    private var flingSpaceTop: Int = 0
    private var flingSpaceBottom: Int = 0
    var lastY = 0f
    var flingDistance = 0

    // Returning true takes every touch event away from child views, so this list handles all of
    // them itself in onTouchEvent.
    override fun onInterceptTouchEvent(e: MotionEvent?) = true

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        val distance = FlingUtil.getDistanceByVelocity(context, velocityY)

        // This class only reads flingDistance, so the space limit applies only after a caller sets
        // it to a nonzero value.
        if (flingDistance != 0) {
            // A negative velocityY flings toward the top, so it is measured against flingSpaceTop;
            // a positive one is measured against flingSpaceBottom.
            val space = if (velocityY < 0) flingSpaceTop else flingSpaceBottom

            // Velocity that travels exactly the allowed space
            val velocity = FlingUtil.getVelocityByDistance(context, space.toDouble())

            return when {
                // The new velocity keeps the original sign, so the list still flings in the same
                // direction but only as far as the space allows.
                velocityY < 0 && distance > space -> super.fling(velocityX, -velocity)
                velocityY > 0 && distance > space -> super.fling(velocityX, velocity)
                else -> super.fling(velocityX, velocityY)
            }
        }

        return super.fling(velocityX, velocityY)
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        e?.rawY ?: 0f
        // Up, cancel and any other action reset lastY to 0.
        lastY = when (e?.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> e?.rawY ?: 0f
            else -> 0f
        }
        return super.onTouchEvent(e)
    }

    fun setFlingSpace(spaceTop: Int, spaceBottom: Int) {
        this.flingSpaceTop = spaceTop
        this.flingSpaceBottom = spaceBottom
    }

}
