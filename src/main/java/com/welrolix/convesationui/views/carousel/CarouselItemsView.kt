/*
 * A horizontal RecyclerView shows carousel items one page at a time, snapping each swipe to a
 * single item, and passes every data, listener and styling setter on to its CarouselAdapter.
 * setData registers a one-shot observer before handing data to the adapter, so the next onChanged
 * notification scrolls back to the first item. onMeasure measures twice when the height is not
 * fixed: once normally, then again with an exact height grown to fit the first child whose options
 * container carries a tag.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import app.ui.viewbinding.CarouselItemBinding
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.channel.request.MultiAnswerItem
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.sdkcore.utils.children
import com.welrolix.sdkcore.utils.weakRef

internal open class CarouselItemsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr), CarouselItemsAdapter {

    /**
     * Casts on every access, so it throws if the adapter is replaced by anything other than a
     * CarouselAdapter.
     */
    private val itemsAdapter: CarouselAdapter
        get() = adapter as CarouselAdapter

    init {
        // Layout params given from XML are kept; only a view created in code gets the carousel's
        // default constraints.
        if (layoutParams == null)
            layoutParams = CarouselView.DefaultLayoutParams.itemsDefaultLayoutParams

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        clipChildren = false
        // Turning off splitting stops one multi-finger gesture from being sent to two item views
        // at once.
        isMotionEventSplittingEnabled = false
        isLongClickable = false

        adapter = CarouselAdapter(weakRef(context))

        // Snaps so that each fling or drag settles on exactly one item.
        PagerSnapHelper().attachToRecyclerView(this)
    }

    /**
     * A null list becomes an empty one, and articleId 0 is passed since this path has no article.
     */
    override fun setItems(dataItems: List<MultiAnswerItem>?) = itemsAdapter.setData(dataItems ?: ArrayList(), 0L)

    override fun setItemActionListener(listener: ItemListener?) = itemsAdapter.setItemActionListener(listener)

    override fun setData(dataItems: List<MultiAnswerItem>?, articleId: Long) {

        // Registered before setData so the observer sees the change that setData triggers; it
        // removes itself on its first onChanged, and each call adds a new one.
        itemsAdapter.registerAdapterDataObserver(ScrollToTopObserver(itemsAdapter, this, dataItems, articleId))

        itemsAdapter.setData(dataItems ?: ArrayList(), articleId)
    }

    override fun notifyChanges() {
        adapter?.notifyDataSetChanged()
    }

    override fun setOptionsHorizontalAlignment(gravity: Int) = itemsAdapter.setOptionsHorizontalAlignment(gravity)

    override fun setOptionsVerticalAlignment(gravity: Int) = itemsAdapter.setOptionsVerticalAlignment(gravity)

    override fun overrideOptionsLayoutResource(optionLayoutRes: Int?) {
        itemsAdapter.overrideOptionsLayoutResource(optionLayoutRes)
    }

    override fun setItemBackground(background: Drawable?) = itemsAdapter.setItemBackground(background)

    override fun setCardStyle(radius: Float, elevation: Float) = itemsAdapter.setCardStyle(radius, elevation)

    override fun setInfoSubTitleMinLines(lines: Int) = itemsAdapter.setInfoSubTitleMinLines(lines)

    override fun setInfoTitleMinLines(lines: Int) = itemsAdapter.setInfoTitleMinLines(lines)

    override fun setInfoTextAlignment(alignment: Int) = itemsAdapter.setInfoTextAlignment(alignment)

    override fun setInfoTitleTextStyle(styleConfig: TextStyleConfig) = itemsAdapter.setInfoTitleTextStyle(styleConfig)

    override fun setInfoTextStyle(styleConfig: TextStyleConfig) = itemsAdapter.setInfoTextStyle(styleConfig)

    override fun setInfoTextBackground(background: Drawable?) = itemsAdapter.setInfoTextBackground(background)

    override fun setOptionActionListener(listener: OptionActionListener?) = itemsAdapter.setOptionActionListener(listener)

    override fun setOptionsTextStyle(styleConfig: TextStyleConfig) = itemsAdapter.setOptionsTextStyle(styleConfig)

    override fun setOptionsPadding(left: Int, top: Int, right: Int, bottom: Int) = itemsAdapter.setOptionsPadding(
            left, top, right, bottom
    )

    override fun setOptionsBackground(background: Drawable?) = itemsAdapter.setOptionsBackground(background)

    override fun setOptionsLineCount(count: Int) = itemsAdapter.setOptionsLineCount(count)

    /**
     * Clearing the recycled pool and removing attached views after the adapter is emptied keeps
     * earlier item views from being reused for later data.
     */
    override fun clear() {
        itemsAdapter.clear()
        itemsAdapter.notifyDataSetChanged()
        recycledViewPool.clear()
        removeAllViews()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        var newHeightSpec = heightMeasureSpec

        val heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec)

        // Under EXACTLY the parent's height is used as given; only wrap-style specs are
        // recomputed.
        if (heightMeasureMode == MeasureSpec.UNSPECIFIED || heightMeasureMode == MeasureSpec.AT_MOST) {

            // First pass gives the height the layout manager wants for the visible items.
            super.onMeasure(widthMeasureSpec, newHeightSpec)

            var height = measuredHeight

            // grow to fit the first item whose options container is tagged
            (if (childCount > 0) this else null)
                    ?.children()?.find { child -> CarouselItemBinding.bind(child).cItemOptionsContainer.tag != null }?.also { optionsView ->

                        measureChildWithMargins(optionsView, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), height)

                        // For example, a first pass of 300 under AT_MOST 500 and a tagged child
                        // measuring 340 give an exact height of 340.
                        height = maxOf(height, optionsView.measuredHeightAndState)
                    }

            newHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        }

        super.onMeasure(widthMeasureSpec, newHeightSpec)
    }

    class ScrollToTopObserver(private val adapter: CarouselAdapter,
                              private val itemsView: CarouselItemsView, private val dataItems: List<MultiAnswerItem>?, private val articleId: Long) : AdapterDataObserver() {

        /**
         * Fires once, then unregisters, so later updates keep the current scroll position.
         */
        override fun onChanged() {
            adapter.unregisterAdapterDataObserver(this)
            itemsView.scrollToPosition(0)
        }
    }
}
