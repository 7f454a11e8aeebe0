/*
 * Lays out children centered and, whenever a height is given, fills exactly the size the parent
 * offers.
 */
package com.fyber.fairbid

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * FrameLayout that centers the child horizontally and vertically within itself.
 */
class CenteredFrameLayout(context: Context) : FrameLayout(context) {

    public override fun generateLayoutParams(lp: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        // Only params converted here get CENTER gravity, and it replaces any gravity they carried.
        val params = super.generateLayoutParams(lp) as LayoutParams
        params.gravity = Gravity.CENTER
        return params
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        val parentHeight = MeasureSpec.getSize(heightMeasureSpec)

        // A positive height forces both dimensions to EXACTLY, so AT_MOST 1080x1920 measures as
        // 1080x1920; a height of 0 falls back to normal measuring.
        if (parentHeight > 0) {
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY)
            )
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
