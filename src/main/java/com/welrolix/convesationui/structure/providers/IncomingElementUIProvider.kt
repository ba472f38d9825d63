/*
 * Builds view holders for incoming chat elements, either an extended bubble or a carousel. Each
 * path asks overrideFactory for an adapter, runs it through configure, wraps it in an
 * ExtendedBubbleHolder and gives that to a ChatElementView builder. The prepared holders are then
 * applied to a reused or reflectively created view, and the builder's customized display is
 * returned. The init block installs DefaultIncomingConfig as baseConfig, and the customize lambda
 * adds the avatar and the persistent-options style for each model. The read-more and
 * carousel-items sub-providers held as fields are used while building.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import androidx.core.content.ContextCompat
import com.welrolix.convesationui.structure.elements.CarouselElement
import com.welrolix.convesationui.structure.elements.IncomingElementModel
import com.welrolix.convesationui.structure.elements.StoredElement
import com.welrolix.convesationui.viewholder.base.ElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.convesationui.views.adapters.ExtendedBubbleContentUIAdapter
import com.welrolix.convesationui.views.adapters.ReadmoreAdapter
import com.welrolix.convesationui.views.carousel.CarouselView
import com.welrolix.convesationui.views.carousel.CarouselViewHolder
import com.welrolix.convesationui.views.chatelement.BubbleContentAdapter
import com.welrolix.convesationui.views.chatelement.ChatBubbleFactory
import com.welrolix.convesationui.views.chatelement.ChatElementComponentHolder
import com.welrolix.convesationui.views.chatelement.ChatElementView
import com.welrolix.convesationui.views.chatelement.ExtendedBubbleContentAdapter
import com.welrolix.convesationui.views.chatelement.ExtendedBubbleHolder
import ui.R
import ui.viewholder.BubbleViewHolder

class IncomingElementUIProvider(context: Context): ElementUIProvider<IncomingElementUIProvider.IncomingBubbleFactory, BubbleContentUIAdapter, IncomingElementModel?>() {

    /**
     * Factory used to create the incoming bubble adapters.
     */
    override var overrideFactory: IncomingBubbleFactory = ChatBubbleFactory

    // Sets the agent avatar on live elements and applies the persistent options style when options exist.
    override var customize: ((BubbleContentUIAdapter, IncomingElementModel?) -> BubbleContentUIAdapter)? = { adapter, model ->

        if (model != null) {

            // The avatar is set only when the scope exists and isLive is true; a null scope or a
            // false value leaves the adapter's avatar as it is.
            if (model.elemScope?.isLive == true) {
                adapter.setAvatar(ContextCompat.getDrawable(adapter.uiContext, R.drawable.agent))
            }

            // A null or empty options list skips styling; the as? cast passes null to
            // contentStyleConfig when the adapter is not an ExtendedBubbleContentUIAdapter.
            model.elemPersistentOptions?.takeIf { it.isNotEmpty() }?.let {
                persistentOptionsUIProvider.contentStyleConfig.invoke(adapter as? ExtendedBubbleContentUIAdapter)
            }
        }

        adapter
    }

    /**
     * This field is declared after customize, but the lambda reads it only when invoked, so it is
     * already set as long as customize runs after construction.
     */
    val persistentOptionsUIProvider = ContentStyleProvider()
    val quickOptionsUIProvider = QuickOptionUIProvider()
    val feedbackUIProvider = FeedbackUIProvider()

    val carouselUIProvider = CarouselItemsUIProvider()

    val readmoreUIProvider = ReadmoreConfigProvider(context)

    init {
        baseConfig = DefaultIncomingConfig
    }

    /**
     * Within this class only internal_getIncomingCarouselViewHolder calls this, passing just the
     * context, so carouselChatData and optionListener stay null.
     */
    private fun injectCustomCarousel(context: Context, carouselChatData: CarouselElement? = null, optionListener: OptionActionListener? = null): CarouselViewHolder {

        val builder = ChatElementView.CarouselElementBuilder().apply {
            // configure must return a BubbleContentAdapter here, or the cast throws
            // ClassCastException.
            bubbleView(internal_getIncomingBubbleHolder(configure.invoke(overrideFactory.createIncoming(context)) as BubbleContentAdapter))
            carouselItemsView(carouselUIProvider.internal_getCarouselItemsArea(context, carouselChatData))
        }

        // holders and chatElementView are read only after prepareHolders has run.
        builder.prepareHolders(context)

        // reuse the builder's view when it is a carousel, otherwise create a new one
        val elementView: ChatElementView = (builder.chatElementView as? CarouselView)
            ?: CarouselView::class.java.getConstructor(Context::class.java).newInstance(context)

        // Entries without a holder are skipped; the rest are applied in the order the builder
        // lists them.
        for (entry in builder.holders) {
            if (entry.holder != null) {
                with(builder) { elementView.applyHolder(entry.holder!!, entry.id, carouselChatData) }
            }
        }
        elementView.requestLayout()

        // The customized display is cast back to CarouselView so the option listener can be
        // attached, and the return value of setCarouselItemOptionListener becomes the result.
        return (builder.customizeDisplay(elementView) as CarouselView).setCarouselItemOptionListener(optionListener)
    }

    private fun injectCustomIncomingElement(context: Context, dataElement: StoredElement? = null) : ChatElementComponentHolder {

        val builder = ChatElementView.OptionsElementBuilder()

        val adapter = overrideFactory.createExtendedIncoming(context)
        // Read-more settings are applied before configure, so configure works on an adapter that
        // already carries them; the factory's extended adapter must implement ReadmoreAdapter or
        // this cast throws.
        readmoreUIProvider.configure.invoke(adapter as ReadmoreAdapter)

        builder.bubbleView(internal_getIncomingBubbleHolder(configure.invoke(adapter) as ExtendedBubbleContentAdapter))

        builder.prepareHolders(context)

        // If the builder offers no ChatElementView, one is created by reflection through its
        // constructor that takes a single Context.
        val elementView: ChatElementView = (builder.chatElementView as? ChatElementView)
            ?: ChatElementView::class.java.getConstructor(Context::class.java).newInstance(context)

        for (entry in builder.holders) {
            if (entry.holder != null) {
                with(builder) { elementView.applyHolder(entry.holder!!, entry.id, dataElement) }
            }
        }
        elementView.requestLayout()

        return builder.customizeDisplay(elementView)
    }

    fun internal_getIncomingBubbleHolder(bubbleContentAdapter: BubbleContentAdapter): ExtendedBubbleHolder = ExtendedBubbleHolder(bubbleContentAdapter)

    fun internal_getIncomingViewHolder(context: Context, controller: UIElementController): ElementViewHolder {
        return BubbleViewHolder(injectCustomIncomingElement(context), controller)
    }

    fun internal_getIncomingCarouselViewHolder(context: Context, controller: UIElementController): ElementViewHolder {
        return BubbleViewHolder(injectCustomCarousel(context), controller)
    }

    interface IncomingBubbleFactory {
        fun createIncoming(context: Context): BubbleContentAdapter
        fun createExtendedIncoming(context: Context): ExtendedBubbleContentAdapter
    }
}
