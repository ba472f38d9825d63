/*
 * Supplies ConstraintLayout parameters for the three stacked parts of a chat element: the bubble
 * at the top, the items below it and the options at the bottom. Each property is a getter, so
 * every read builds a new LayoutParams object that a caller can change without affecting any other
 * view.
 */
package com.welrolix.convesationui.views.chatelement

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.resources.ViewIds
import com.welrolix.sdkcore.utils.toPx

internal object BubbleLayoutDefaults {

    val bubbleDefaultLayoutParams: ConstraintLayout.LayoutParams
        get() = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            // Both horizontal sides are tied to the parent, so a bias of 0 keeps the bubble
            // against the start edge instead of centring it.
            horizontalBias = 0f
        }

    val itemsDefaultLayoutParams: ConstraintLayout.LayoutParams
        get() = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topToBottom = ViewIds.chat_element_bubble_view
            bottomToTop = ViewIds.chat_element_options_view
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID

            topMargin = toPx(8)
            goneBottomMargin = 0
        }

    val optionsDefaultLayoutParams: ConstraintLayout.LayoutParams
        get() = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topToBottom = ViewIds.chat_element_extended_bubble_view
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = toPx(3)
            // Zero gone margins leave no gap when the view this one is constrained to is set to
            // GONE.
            goneTopMargin = 0
            goneBottomMargin = 0
        }
}
