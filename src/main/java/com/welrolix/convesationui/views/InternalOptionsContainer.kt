/*
 * A LinearLayout that takes touch events away from its children only while two or more pointers
 * are down.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

class InternalOptionsContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    // intercepts multi-touch events only
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // A null event yields false, so the children still receive it.
        return ev?.takeIf { it.pointerCount > 1 } != null
    }
}
