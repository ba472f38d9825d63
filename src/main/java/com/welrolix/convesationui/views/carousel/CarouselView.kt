/*
 * A chat element view shows a bubble above a horizontal list of carousel items, with options
 * below. When the autoFill XML attribute is true, construction builds its child views and holders
 * through a CarouselElementBuilder and applies them right away; otherwise it starts empty.
 * DefaultLayoutParams gives the constraint layout params that place the items, options and info
 * views relative to one another.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.resources.Styleable
import app.resources.ViewIds
import com.welrolix.convesationui.structure.elements.CarouselElement
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.chatelement.ChatElementView
import com.welrolix.sdkcore.utils.toPx

class CarouselView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ChatElementView(context, attrs, defStyleAttr), CarouselViewHolder {

    internal companion object {
        const val TAG_CarouselView = "CarouselView"
    }


    init {
        // Stays false if there are no attributes or reading them throws, and autoFill is then
        // skipped.
        var autoFill = false

        if (attrs != null) {

            val typedArray = context.obtainStyledAttributes(attrs, Styleable.CarouselView, 0, 0)

            try {
                autoFill = typedArray.getBoolean(Styleable.CarouselView_autoFill, false)

            } catch (e: Exception) {

                e.message

            } finally {

                // Recycled in finally so the TypedArray is released even when reading fails.
                typedArray.recycle()
            }
        }

        if (autoFill) {

            val chatElementViewBuilder = CarouselElementBuilder(this).apply {

                bubbleView()
                carouselItemsView()

                // Holders must be prepared before they are applied below.
                prepareHolders(context)
            }

            (chatElementViewBuilder.chatElementView as? CarouselView
                    ?: CarouselView::class.java.getConstructor(Context::class.java).newInstance(context)
                    )
                    .apply { chatElementViewBuilder.holders.forEach { holderData -> if (holderData.holder != null) with(chatElementViewBuilder) { this@apply.applyHolder(holderData.holder!!, holderData.id, null) } }

                        requestLayout()

                        chatElementViewBuilder.customizeDisplay(this)
                    }
        }
    }


    /**
     * The items view is created by the init block first, so update runs on a fully built view.
     */
    private constructor(context: Context, carouselChatData: CarouselElement) : this(context) {
        update(carouselChatData)
    }

    private val carouselChatData: CarouselElement?
        get() = elementData as? CarouselElement

    override fun newBuilder(): ChatElementBuilder {
        return CarouselElementBuilder(this)
    }

    /**
     * Returns this for chaining even when no holder is registered under the items view id or it is
     * not a CarouselElementViewHolder; the listener is then dropped without notice.
     */
    override fun setCarouselItemOptionListener(listener: OptionActionListener?) = viewHolders[ViewIds.carousel_items_view].let { itemsHolder -> itemsHolder as? CarouselElementViewHolder }?.setItemsOptionActionListener(listener).run { this@CarouselView }

    object DefaultLayoutParams {

        /**
         * Each getter builds a new instance, so a caller may change the returned params without
         * affecting other views.
         */
        val itemsDefaultLayoutParams: ConstraintLayout.LayoutParams
            get() = ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {

                topToBottom = ViewIds.chat_element_bubble_view
                bottomToTop = ViewIds.chat_element_options_view
                // 0 is ConstraintLayout's parent id, so the items start at the parent's start
                // edge.
                startToStart = 0

                topMargin = toPx(8)
                // The same toPx(8) gap is kept when the bubble is gone.
                goneTopMargin = toPx(8)
                goneBottomMargin = 0
            }

        val optionsDefaultLayoutParams: ConstraintLayout.LayoutParams
            get() = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {

                topToBottom = ViewIds.carousel_items_view
                startToStart = 0
                // Start and end both tied to the parent center the options horizontally.
                endToEnd = 0
                bottomToBottom = 0

                bottomMargin = toPx(10)
                topMargin = toPx(3)
                goneTopMargin = 0
                goneBottomMargin = 0
            }

        val infoDefaultLayoutParams: ConstraintLayout.LayoutParams
            get() = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {

                // Pins the info view to the parent's top-left corner.
                topToTop = 0
                startToStart = 0

                leftMargin = toPx(4)
            }
    }
}
