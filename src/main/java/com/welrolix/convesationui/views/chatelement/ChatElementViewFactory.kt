/*
 * Maps a view id to a newly built chat element view wrapped in its matching view holder. The id is
 * also set on the view. Layout params passed by the caller win over the per-kind defaults in
 * BubbleLayoutDefaults. Ids other than the four handled here return null.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import app.resources.ViewIds
import com.welrolix.convesationui.views.carousel.CarouselElementViewHolder
import com.welrolix.convesationui.views.carousel.CarouselItemsView
import com.welrolix.sdkcore.utils.ViewHolder

internal object ChatElementViewFactory {

    /**
     * A null layoutParams is not an error: each branch then falls back to its own default from
     * BubbleLayoutDefaults.
     */
    fun createComponent(id: Int, context: Context, layoutParams: ConstraintLayout.LayoutParams?): ViewHolder? =

        when (id) {
            // The extended bubble is built with bottomStatusBar set to false, unlike its
            // constructor default of true.
            ViewIds.chat_element_extended_bubble_view -> ExtendedBubbleContentView(context, false).apply{

                this.layoutParams = layoutParams ?: BubbleLayoutDefaults.bubbleDefaultLayoutParams
                this.id = id
            }.let{ ExtendedBubbleHolder(it)}

            ViewIds.chat_element_bubble_view ->  ChatBubbleView(context).apply {
                this.layoutParams = layoutParams ?: BubbleLayoutDefaults.bubbleDefaultLayoutParams
                this.id = id
            }.let{ BubbleContentViewHolder(it) }

            // Carousel and options views use their own default params, not the bubble defaults.
            ViewIds.carousel_items_view ->
                CarouselItemsView(context).apply {
                    this.layoutParams = layoutParams ?: BubbleLayoutDefaults.itemsDefaultLayoutParams
                    this.id = id
                }.let { CarouselElementViewHolder(it) }

            ViewIds.chat_element_options_view ->
                ChatElementOptionsView (context).apply {
                    this.layoutParams = layoutParams ?: BubbleLayoutDefaults.optionsDefaultLayoutParams
                    this.id = id
                }.let { ChatElementOptionsHolder(it) }

            else -> null
        }
}
