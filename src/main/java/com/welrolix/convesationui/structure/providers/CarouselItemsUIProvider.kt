/*
 * Builds the view holder for a carousel chat element. overrideFactory creates a new items adapter,
 * the adapter goes through the inherited configure call, and the result is wrapped in a
 * CarouselElementViewHolder. The init block assigns baseConfig, which styles the adapter's info
 * title and text, option alignment, padding and backgrounds, item background, card style and
 * minimum line counts. overrideFactory defaults to DefaultCarouselFactory and can be replaced to
 * supply a different adapter, which still passes through configure.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import androidx.core.content.ContextCompat
import app.chat.ui.ColorIds
import app.resources.FileIconResources
import com.welrolix.convesationui.structure.elements.CarouselElement
import com.welrolix.convesationui.structure.elements.CarouselElementModel
import com.welrolix.convesationui.views.carousel.CarouselElementViewHolder
import com.welrolix.convesationui.views.carousel.CarouselItemsAdapter
import com.welrolix.convesationui.views.carousel.CarouselItemsUIAdapter
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.sdkcore.utils.ViewHolder
import com.welrolix.sdkcore.utils.toPx

class CarouselItemsUIProvider : ElementUIProvider<CarouselItemsUIProvider.CarouselFactory, CarouselItemsUIAdapter, CarouselElementModel?>() {

    interface CarouselFactory {

        fun createItemsAdapter(context: Context) : CarouselItemsAdapter
    }

    override var overrideFactory: CarouselFactory = DefaultCarouselFactory()

    init {
        // The styling is stored as a lambda in baseConfig and is not applied here.
        baseConfig = { adapter ->
            adapter.apply {

                setInfoTitleTextStyle(TextStyleConfig(16, ContextCompat.getColor(uiContext, ColorIds.carousel_items_info_foreground), Typeface.DEFAULT_BOLD))
                setInfoTextStyle(TextStyleConfig(14, ContextCompat.getColor(uiContext, ColorIds.carousel_items_info_foreground), Typeface.DEFAULT))
                setInfoTextAlignment(3)
                setInfoTextBackground(ColorDrawable(ContextCompat.getColor(uiContext, ColorIds.carousel_items_back)))

                setOptionsHorizontalAlignment(Gravity.START)
                setOptionsVerticalAlignment(Gravity.TOP)

                setOptionsPadding(6, 6, 6, 6)
                setOptionsBackground(ContextCompat.getDrawable(uiContext, FileIconResources.c_item_option_back))

                setOptionsTextStyle(TextStyleConfig(15, ContextCompat.getColor(uiContext, ColorIds.carousel_items_inner_options_foreground)))
                setItemBackground(ColorDrawable(ContextCompat.getColor(uiContext, ColorIds.carousel_items_back)))
                // The card values go through toPx before the Float conversion, while the padding
                // above is passed as plain integers.
                setCardStyle(toPx(10).toFloat(), toPx(5).toFloat())
                setInfoTitleMinLines(1)
                setInfoSubTitleMinLines(2)
            }
        }

    }

    /**
     * update is called only when carousel data is present. With null data, the holder wraps the
     * adapter and gets no update call.
     */
    private fun getCarouselItemsHolder(carouselChatData: CarouselElement?, carouselItemsAdapter: CarouselItemsAdapter): ViewHolder {

        return CarouselElementViewHolder(carouselItemsAdapter).apply {
            carouselChatData?.let { update(it) }
        }
    }

    /**
     * Each call asks the factory for an adapter and casts the value returned by configure back to
     * CarouselItemsAdapter. If configure returns some other type, the cast throws
     * ClassCastException.
     */
    fun internal_getCarouselItemsArea(context: Context, carouselChatData: CarouselElement?): ViewHolder =
            getCarouselItemsHolder(carouselChatData, configure(overrideFactory.createItemsAdapter(context)) as CarouselItemsAdapter)

}
