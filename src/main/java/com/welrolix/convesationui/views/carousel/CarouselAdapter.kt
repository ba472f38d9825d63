/*
 * Feeds a RecyclerView carousel of MultiAnswerItem cards, each drawn by a CarouselItemView built
 * from one shared ItemProperties map. Callers tune style through the setters, which only write
 * into that map and never notify. They then call setData, whose dataItems setter recomputes
 * maxOptions and calls notifyDataSetChanged, so every card rebinds with the current style. The
 * adapter puts itself into the map as both options listener and item listener, so clicks from the
 * cards come back here and go to whichever external listeners are set at that moment. clear()
 * drops the data and the external listeners but keeps the style.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.OptionsProperties
import com.welrolix.nanoengine.channel.request.MultiAnswerItem
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.sdkcore.utils.toPx
import java.lang.ref.WeakReference

class CarouselAdapter(val weakContext: WeakReference<Context>) :
    RecyclerView.Adapter<CarouselItemViewHolder>(), OptionActionListener, CarouselItemsAdapter, ItemListener {

    /**
     * One style object handed by reference to every CarouselItemView and every bindData call, so a
     * setter change reaches all cards on their next bind.
     */
    private var itemProperties: ItemProperties

    /**
     * External receivers for forwarded events; while null, forwarded clicks are dropped.
     */
    private var itemListener: ItemListener? = null
    private var optionsListener: OptionActionListener? = null

    /**
     * Going through the dataItems setter resets maxOptions to 0 and notifies the view. Style in
     * itemProperties is kept, and the map still routes card events to this adapter, which then
     * forwards them nowhere.
     */
    override fun clear() {
        dataItems = listOf()
        itemListener = null
        optionsListener = null
        articleId = 0
    }

    internal var dataItems: List<MultiAnswerItem> = ArrayList()
        set(value) {
            // Nulls sort last under compareByDescending, so an item without persistentOptions is
            // picked only when no item has any. For example, sizes [2, null, 4] give 4, while
            // all-null or an empty list gives 0. The result is passed to every bindData call along
            // with the item.
            field = value
            // options count of the item that has the most persistent options
            maxOptions = value.takeIf { it.isNotEmpty() }
                ?.sortedWith(compareByDescending<MultiAnswerItem> { it.persistentOptions?.size })
                ?.get(0)?.persistentOptions?.size ?: 0

            // The whole list is replaced, so a full refresh is used; this is also what makes
            // earlier style changes visible.
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = dataItems.size

    /**
     * Each property is delegated to the map, so every read or write goes to the entry named after
     * the property. init re-reads the entries with safe casts, which turns a value of the wrong
     * type into null. The two min-lines entries use hard casts, so they must be present as Int or
     * construction throws.
     */
    class ItemProperties(map: MutableMap<String, Any?>) : OptionsProperties(map) {
        var itemWidth: Int? by map
        var itemMargin: Int? by map
        var startingItemMargin: Int? by map
        var itemBackground: Drawable? by map
        var singleItemMargin: Int? by map
        var itemRoundedCorners: Float? by map
        var itemElevation: Float? by map

        var infoTextAlignment: Int? by map
        var infoTitleTextSize: Float? by map
        var infoTextSize: Float? by map
        var infoTextBackground: Drawable? by map

        var infoFont: Typeface? by map
        var infoTitleFont: Typeface? by map
        var infoTextColor: Int? by map
        var infoTitleColor: Int? by map

        var infoTitleMinLines: Int by map
        var infoSubTitleMinLines: Int by map

        var itemListener: ItemListener? by map

        init {
            itemWidth = map["itemWidth"] as? Int
            itemMargin = map["itemMargin"] as? Int
            startingItemMargin = map["startItemMargin"] as? Int
            itemBackground = map["itemBackground"] as? Drawable
            singleItemMargin = map["singleItemMargin"] as? Int
            itemRoundedCorners = map["itemRoundedCorners"] as? Float
            itemElevation = map["itemElevation"] as? Float

            infoTextAlignment = map["infoTextAlignment"] as? Int
            infoTitleTextSize = map["infoTitleTextSize"] as? Float
            infoTextSize = map["infoTextSize"] as? Float
            infoTextBackground = map["infoTextBackground"] as? Drawable

            infoFont = map["infoFont"] as? Typeface
            infoTitleFont = map["infoTitleFont"] as? Typeface
            infoTextColor = map["infoTextColor"] as? Int
            infoTitleColor = map["infoTitleColor"] as? Int

            infoTitleMinLines = map["infoTitleMinLines"] as Int
            infoSubTitleMinLines = map["infoSubTitleMinLines"] as Int
        }
    }

    /**
     * Largest persistent-options count across dataItems; it is recomputed only in the dataItems
     * setter.
     */
    private var maxOptions: Int = 0
    /**
     * Optional layout override copied into holders when they are created; while null, holders are
     * left untouched.
     */
    private var optionLayoutRes: Int? = null
    private var articleId: Long = 0

    init {
        // Registering this adapter as options and item listener inside the map lets the external
        // listeners be swapped later without rebuilding the properties.
        itemProperties = ItemProperties(mutableMapOf(
            "itemWidth" to 0,
            "itemMargin" to 0,
            "startingItemMargin" to 0,
            "itemBackground" to ColorDrawable(Color.parseColor("#00000000")),
            "singleItemMargin" to 0,
            "itemRoundedCorners" to 0,
            "itemElevation" to 0,

            "infoTextAlignment" to 2,
            "infoTitleMinLines" to 1,
            "infoSubTitleMinLines" to 2,

            "optionsHorizontalAlignment" to 1,
            "optionsVerticalAlignment" to Gravity.TOP,
            "optionsLineCount" to 1,
            "optionsListener" to this,
            "itemListener" to this))

        // Runs after the map exists, and the sizes it sets replace the zero defaults above.
        calculateItemSize()
    }

    /**
     * Sets a fixed card width and fixed margins by passing dp-style numbers through toPx; for
     * example, itemWidth comes from 220 and the first card's margin from 15.
     */
    private fun calculateItemSize() {
        val displayMetrics = DisplayMetrics()
        (weakContext.get()?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay?.getMetrics(
            displayMetrics)
        itemProperties.apply {
            itemWidth = toPx(220)
            singleItemMargin = toPx(56)
            itemMargin = toPx(10)
            startingItemMargin = toPx(15)
        }
    }

    /**
     * The override is applied only at creation, so holders created before
     * overrideOptionsLayoutResource keep their earlier value.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselItemViewHolder =
        CarouselItemViewHolder(
            CarouselItemView(
                parent.context, itemProperties)).apply {
            this@CarouselAdapter.optionLayoutRes?.let {
                optionLayoutRes = it
            }
        }

    override fun onBindViewHolder(holder: CarouselItemViewHolder, position: Int) {

        // The tag is rewritten on every bind because a recycled view can move to another position.
        holder.itemView.tag = position

        holder.bindData(dataItems[position], itemProperties, maxOptions)

        // A lone item gets (singleItemMargin, 0). With several items, the first value is
        // startingItemMargin for position 0 and itemMargin for the others, and only the last
        // position also gets itemMargin as its second value. With 3 items: 0 gets (start, 0), 1
        // gets (item, 0) and 2 gets (item, item).
        when {
            itemCount == 1 -> holder.setItemMargins(itemProperties.singleItemMargin?:0, 0)
            else -> holder.setItemMargins(
                when (position) {
                    0 -> itemProperties.startingItemMargin?:0
                    else -> itemProperties.itemMargin?:0
                }, if (position == itemCount - 1 && position > 0) itemProperties.itemMargin?:0 else 0
            )
        }

        // The margins may differ from the ones the view had at its previous position, so a new
        // layout pass is requested.
        holder.itemView.requestLayout()
    }

    /**
     * Delegates cleanup to the holder before the view is reused for another position.
     */
    override fun onViewRecycled(holder: CarouselItemViewHolder) = holder.clear()

    /**
     * Like the other style setters below, this only stores the value; it shows up when cards are
     * next created or bound, for example after setData.
     */
    override fun setCardStyle(radius: Float, elevation: Float) {
        itemProperties.apply {
            itemRoundedCorners = radius
            itemElevation = elevation
        }
    }

    /**
     * A null list is treated as empty; assigning dataItems then triggers the full refresh.
     */
    override fun setData(dataItems: List<MultiAnswerItem>?, articleId: Long) {
        this.articleId = articleId
        this.dataItems = dataItems?:listOf()
    }

    override fun setInfoSubTitleMinLines(lines: Int) {
       itemProperties.infoSubTitleMinLines = lines
    }

    override fun setInfoTextAlignment(alignment: Int) {
        itemProperties.infoTextAlignment = alignment
    }

    override fun setInfoTextBackground(background: Drawable?) {
        itemProperties.infoTextBackground = background
    }

    /**
     * A color of -1 becomes null, so no color override is applied; a null size stays null.
     */
    override fun setInfoTextStyle(styleConfig: TextStyleConfig) {
        itemProperties.apply {
            infoTextSize = styleConfig.size?.toFloat()
            infoFont = styleConfig.font
            infoTextColor = styleConfig.color?.takeIf { it != -1 }
        }
    }

    override fun setInfoTitleMinLines(lines: Int) {
        itemProperties.infoTitleMinLines = lines
    }

    /**
     * Same mapping as setInfoTextStyle, but written to the title fields.
     */
    override fun setInfoTitleTextStyle(styleConfig: TextStyleConfig) {
        itemProperties.apply {
            infoTitleTextSize = styleConfig.size?.toFloat()
            infoTitleFont = styleConfig.font
            infoTitleColor = styleConfig.color?.takeIf { it != -1 }
        }
    }

    override fun setItemActionListener(listener: ItemListener?) {
        itemListener = listener
    }

    /**
     * Reached through the listener entry in the map, and forwarded only while an external listener
     * is set.
     */
    override fun onSelected(option: StatementOption, position: Int) {
        optionsListener?.onSelected(option, position)
    }

    override fun setItemBackground(background: Drawable?) {
        this.itemProperties.itemBackground = background
    }

    override fun setOptionActionListener(listener: OptionActionListener?) {
        optionsListener = listener
    }

    override fun setOptionsBackground(background: Drawable?) {
        itemProperties.optionsBackground = background
    }

    override fun setOptionsHorizontalAlignment(gravity: Int) {
        itemProperties.optionsHorizontalAlignment = gravity
    }

    override fun setOptionsLineCount(count: Int) {
        itemProperties.optionsLineCount = count
    }

    override fun setOptionsPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Each side goes through toPx and is stored in left, top, right, bottom order.
        itemProperties.optionsPadding = intArrayOf(toPx(left), toPx(top), toPx(right), toPx(bottom))
    }

    override fun setOptionsTextStyle(styleConfig: TextStyleConfig) {
        itemProperties.apply {
            optionsTextSize = styleConfig.size?.toFloat()
            // Same -1 rule as for info text: that color value is stored as null.
            optionsTextColor = styleConfig.color.takeIf { it != -1 }
            optionsFont = styleConfig.font
        }
    }

    override fun setOptionsVerticalAlignment(gravity: Int) {
        itemProperties.optionsVerticalAlignment = gravity
    }

    /**
     * Affects only holders created after this call.
     */
    override fun overrideOptionsLayoutResource(optionLayoutRes: Int?) {
        this.optionLayoutRes = optionLayoutRes
    }

    /**
     * Card image clicks come here through the map's item listener and are passed on only if an
     * external listener is set.
     */
    override fun onImageClicked(url: String) {
        itemListener?.onImageClicked(url)
    }

    /**
     * There is a single view type, so any recycled holder can bind any position.
     */
    override fun getItemViewType(position: Int): Int = 0
}
