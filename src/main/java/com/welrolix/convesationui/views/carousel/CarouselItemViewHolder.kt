/*
 * Shows one carousel item: title, subtitle, option rows built by a CarouselOptionsAdapter, and an
 * image fetched by url through DataManager. bindData drives all of it and may run again when the
 * holder is reused, so the bound url field lets late image results for an earlier item be dropped.
 * Calls on the item view go through CarouselItemViewContainer and are skipped when the item view
 * is another type.
 */
package com.welrolix.convesationui.views.carousel

import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutIds
import app.ui.viewbinding.CarouselItemBinding
import com.welrolix.nanoengine.channel.request.MultiAnswerItem
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response

class CarouselItemViewHolder(view: View) : RecyclerView.ViewHolder(view), CarouselItemsAdapter  {

    /**
     * Layout for each option row. overrideOptionsLayoutResource replaces it, and bindData reads it
     * on every bind.
     */
    var optionLayoutRes = LayoutIds.c_item_inner_option_view
    private val optionsAdapter = CarouselOptionsAdapter()
    private var boundImageUrl: String? = null

    private fun fetchImageLink(url: String?, itemListener: ItemListener) {
        // A null or empty link turns the image click off.
        (itemView as? CarouselItemViewContainer)?.enableImageClick(if (url?.isNotEmpty() == true) ({ itemListener.onImageClicked(url) }) else null)
    }

    private fun loadImage(imageUrl: String?) {

        boundImageUrl = imageUrl
        // The url is recorded before the null check, so a null url also makes any result still
        // pending for the previous url be ignored.
        if (imageUrl == null) return

        // The url doubles as request id. A response is applied only when its id contains the url
        // the holder is bound to now, and an error only when its data equals it.
        DataManager.getInstance().fetchData(HttpRequest(imageUrl, imageUrl, null, true), object : OnDataResponse.DefaultDataResponse<Bitmap>() {

            override fun onResponse(response: Response<Bitmap>) {

                if (boundImageUrl == imageUrl && response.request.requestId?.contains(imageUrl) == true) {
                    (itemView as? CarouselItemViewContainer)?.setImage(response.data)
                }
            }

            override fun onError(error: SdkError) {

                if (error.data == boundImageUrl) {
                    (itemView as? CarouselItemViewContainer)?.setDefaultImage()
                }
            }
        })
    }

    internal fun bindData(carouselDataItem: MultiAnswerItem, itemProperties: CarouselAdapter.ItemProperties, maxOptions: Int) {

        val carouselItemBinding = CarouselItemBinding.bind(itemView)

        carouselItemBinding.cItemTitle.text = carouselDataItem.title
        carouselItemBinding.cItemDescription.text = carouselDataItem.subtitle

        carouselItemBinding.cItemOptionsContainer.tag = maxOptions

        // a placeholder option, hidden by the options adapter
        if (maxOptions > 0 && carouselDataItem.persistentOptions?.size ?: 0 == 0) {
            // With maxOptions 2 and no options, the item gets one DUMMY option that takes space
            // like a real row while invisible. The list is written back onto the data item.
            carouselDataItem.persistentOptions = listOf(StatementOption(CarouselOptionsAdapter.Dummy, CarouselOptionsAdapter.Dummy, CarouselOptionsAdapter.Dummy))
        }

        optionsAdapter.setOptions(carouselItemBinding.cItemOptionsContainer, carouselDataItem.persistentOptions, optionLayoutRes, itemProperties)

        // Without an item listener, the image click keeps whatever state the container already
        // had.
        itemProperties.itemListener?.let {
            fetchImageLink(carouselDataItem.imageTargetLink, it)
        }

        loadImage(carouselDataItem.imageUrl)
    }

    override fun clear() {
        (itemView as? CarouselItemViewContainer)?.clear()
    }

    override fun overrideOptionsLayoutResource(optionLayoutRes: Int?) {
        optionLayoutRes?.let {
            this.optionLayoutRes = it
        }
    }

    /**
     * Only horizontal margins are set, and top and bottom are forced to 0.
     */
    fun setItemMargins(startMargin: Int, endMargin: Int) {
        (itemView as? CarouselItemViewContainer)?.setMargins(startMargin, 0, endMargin, 0)
    }
}
