/*
 * Serves as the default carousel factory, returning a new CarouselItemsView as the items adapter
 * on every call.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.views.carousel.CarouselItemsAdapter
import com.welrolix.convesationui.views.carousel.CarouselItemsView

class DefaultCarouselFactory : CarouselItemsUIProvider.CarouselFactory {

    override fun createItemsAdapter(context: Context): CarouselItemsAdapter = CarouselItemsView(context)
}
