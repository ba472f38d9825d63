package com.welrolix.convesationui.views.chatelement

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.resources.ViewIds
import com.welrolix.sdkcore.utils.toPx

internal object BubbleLayoutDefaults {

    /**
     * Each getter builds new LayoutParams on every access, so a view can change its copy without
     * affecting other views.
     */
    val bubbleDefaultLayoutParams: ConstraintLayout.LayoutParams
        get() = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            h = ConstraintLayout.LayoutParams.PARENT_ID
            q = ConstraintLayout.LayoutParams.PARENT_ID
            d = ConstraintLayout.LayoutParams.PARENT_ID
            g = ConstraintLayout.LayoutParams.PARENT_ID
            s = ConstraintLayout.LayoutParams.PARENT_ID
            z = 0f
        }

    val itemsDefaultLayoutParams: ConstraintLayout.LayoutParams
        get() = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            i = ViewIds.chat_element_bubble_view
            j = ViewIds.chat_element_options_view
            q = ConstraintLayout.LayoutParams.PARENT_ID

            // The margin value passes through toPx before it is used.
            topMargin = toPx(8)
            w = 0
        }

    val optionsDefaultLayoutParams: ConstraintLayout.LayoutParams
        get() = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            i = ViewIds.chat_element_extended_bubble_view
            q = ConstraintLayout.LayoutParams.PARENT_ID
            s = ConstraintLayout.LayoutParams.PARENT_ID
            k = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = toPx(3)
            u = 0
            w = 0
        }
}
