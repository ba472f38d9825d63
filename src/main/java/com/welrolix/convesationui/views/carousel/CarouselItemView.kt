/*
 * Shows one carousel entry as a card with a thumbnail image, an info block (title and description)
 * and a container of option views. The internal constructor stores the item properties and applies
 * them once: alignment, text style, width, margins, corners, background and elevation. When the
 * parent does not fix the height, onMeasure works out an exact height. It adds the image height,
 * the options height, space for option rows this item lacks, and the info block's height from
 * getInfoHeight, which can also grow the description into that spare space. clear and the set
 * methods let the same view be refilled with other content.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintSet

import sdk.conversation.ui.R
import app.ui.viewbinding.CarouselItemBinding

import com.welrolix.sdkcore.utils.toPx

import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min

/**
 * The public constructors only inflate and style the card and leave itemProperties unset, yet
 * clear and the non-exact branch of onMeasure read it, so the view must be built through the
 * internal constructor.
 */
class CarouselItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0):
    CardView(context, attrs, defStyleAttr), CarouselItemViewContainer {

    /**
     * Assigned only by the internal constructor and read later while measuring and clearing.
     */
    private lateinit var itemProperties: CarouselAdapter.ItemProperties
    private val binding: CarouselItemBinding
    /**
     * Holds the last info alignment passed to setInfoAlignment, 2 until one is set, and is read
     * when deciding whether to round the thumbnail.
     */
    private var infoAlignmentStatus = 2

    /**
     * The primary constructor and init run first, so binding is already inflated when the
     * properties are applied here.
     */
    internal constructor(context: Context, itemProperties: CarouselAdapter.ItemProperties): this(context) {
        this.itemProperties = itemProperties
        applyProperties(itemProperties)
    }

    init {
        // These FrameLayout params are a MarginLayoutParams, so setMargins and setLayoutWidth
        // change this same object.
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // Passing this as root attaches the inflated children directly to the card.
        binding = CarouselItemBinding.inflate(LayoutInflater.from(context), this)

        setContentPadding(0, 0, 0, 0)
        setPadding(0, 0, 0, 0)

        // Default shadow allowance; it is replaced when itemElevation is supplied.
        maxCardElevation = toPx(30).toFloat()

        // Compat padding reserves room for the shadow inside the card's bounds, and onMeasure adds
        // that padding back when it computes the height.
        useCompatPadding = true
        preventCornerOverlap = false
    }

    private fun applyProperties(itemProperties: CarouselAdapter.ItemProperties) {

        // Alignment is applied before the corner step because that step reads infoAlignmentStatus.
        itemProperties.infoTextAlignment?.let {
            setInfoAlignment(it)
        }

        setInfoTextProperties(itemProperties)

        itemProperties.itemWidth?.let {
            setLayoutWidth(it)
        }

        itemProperties.itemMargin?.let {
            setMargins(it, 0, 0, 0)
        }

        // The radius rounds the card for every alignment; for statuses 4 and 5 the thumbnail's own
        // corners are left unchanged.
        itemProperties.itemRoundedCorners?.toFloat()?.let {
            radius = it
            // only the top corners of the image are rounded
            if (infoAlignmentStatus == 1 || infoAlignmentStatus == 2 || infoAlignmentStatus == 3) {
                binding.cItemThumb.setCornerRadius(it, it, 0f, 0f)
            }
        }

        itemProperties.itemBackground?.let {
            setCardBackground(it)
        }

        // Setting both values to the same number keeps the reserved shadow space equal to the
        // drawn elevation.
        itemProperties.itemElevation?.toFloat()?.let {
            cardElevation = it
            maxCardElevation = it
        }

        // A drawable made from the constant state is a separate instance per card, so views do not
        // share one Drawable object; without a constant state nothing is set.
        itemProperties.infoTextBackground?.constantState?.let { constantState ->
            binding.cItemTextContainer.background = constantState.newDrawable()
        }
    }

    /**
     * Only alignments 3, 4 and 5, where the info block takes its own space, add height; for 1 and
     * 2 the block lies over the image and the delta comes back unchanged.
     */
    private fun getInfoHeight(optionsHeightDelta: Int, widthMeasureSpec: Int): Int {
        var optionsHeightDelta1 = optionsHeightDelta
        if (itemProperties.infoTextAlignment == 3 ||
            itemProperties.infoTextAlignment == 4 ||
            itemProperties.infoTextAlignment == 5
        ){
            val subTitleLineHeight = (binding.cItemDescription.lineHeight * binding.cItemDescription.lineSpacingMultiplier).toInt()
            if (optionsHeightDelta1 > 0) {
                if (subTitleLineHeight <= optionsHeightDelta1) {
                    // Example: a line height of 40 and a delta of 130 give 3 available lines. Text
                    // 500 px wide in a 200 px view needs 3 lines; with a minimum of 2 that is
                    // 3-2+1=2 extra, so setLines(4) is applied and 50 px of the delta is left.
                    val availableLines = optionsHeightDelta1 / subTitleLineHeight
                    val textWidth: Float = binding.cItemDescription.paint.measureText(binding.cItemDescription.text.toString())
                    val currentNoOfLines  = ceil((textWidth / binding.cItemDescription.measuredWidth)) .toInt()
                    val multiLines = min(max(((currentNoOfLines - itemProperties.infoSubTitleMinLines) + 1), 0), availableLines)
                    binding.cItemDescription.setLines(itemProperties.infoSubTitleMinLines + multiLines)
                    optionsHeightDelta1 -= multiLines * subTitleLineHeight
                }
            }

            // The container is measured again after the line change so its height reflects the new
            // description size.
            binding.cItemTextContainer.measure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((binding.cItemDescription.lineCount * subTitleLineHeight), MeasureSpec.UNSPECIFIED)
            )
            optionsHeightDelta1 += binding.cItemTextContainer.measuredHeight
        }
        return optionsHeightDelta1
    }

    /**
     * A plain colour goes to the card itself so the rounded shape and shadow use it, and the inner
     * layout is made transparent; any other drawable is set on the inner layout while the card
     * keeps its colour.
     */
    private fun setCardBackground(drawable: Drawable) {

        if ( drawable is ColorDrawable){
            setCardBackgroundColor(drawable.color)
            binding.cItemConstraint.setBackgroundColor(Color.TRANSPARENT)
        }
        else {
            binding.cItemConstraint.background = drawable
        }
    }

    /**
     * Clones the current constraints, rewires the thumbnail, text and options containers for the
     * chosen layout, then applies them. A value outside 1 to 5 only updates infoAlignmentStatus.
     */
    private fun setInfoAlignment(infoTextAlignment: Int) {

        infoAlignmentStatus = infoTextAlignment
        val constraint = ConstraintSet()
        constraint.clone(binding.cItemConstraint)

        when(infoTextAlignment){
            1, 2 -> {
                // Info aligned to image
                constraint.apply {
                    connect(binding.cItemThumb.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

                    connect(binding.cItemTextContainer.id, ConstraintSet.BOTTOM, binding.cItemThumb.id, ConstraintSet.BOTTOM)
                    connect(binding.cItemTextContainer.id, ConstraintSet.TOP, binding.cItemThumb.id, ConstraintSet.TOP)
                    // A height of 0 means match constraints, so the text block spans exactly the
                    // thumbnail's height and its gravity puts the text at the top or bottom.
                    constrainHeight(binding.cItemTextContainer.id, 0)

                    connect(binding.cItemOptionsContainer.id, ConstraintSet.TOP, binding.cItemThumb.id, ConstraintSet.BOTTOM)
                    connect(binding.cItemOptionsContainer.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    constrainHeight(binding.cItemOptionsContainer.id, 0)
                }

                binding.cItemTextContainer.gravity =  if (infoTextAlignment == 1) Gravity.TOP else Gravity.BOTTOM
            }
            3 -> {    // Info below the image

                constraint.apply {
                    connect(binding.cItemThumb.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

                    clear(binding.cItemTextContainer.id, ConstraintSet.BOTTOM)
                    connect(binding.cItemTextContainer.id, ConstraintSet.TOP, binding.cItemThumb.id, ConstraintSet.BOTTOM)
                    constrainHeight(binding.cItemTextContainer.id, ConstraintSet.WRAP_CONTENT)

                    connect(binding.cItemOptionsContainer.id, ConstraintSet.TOP, binding.cItemTextContainer.id, ConstraintSet.BOTTOM)
                    connect(binding.cItemOptionsContainer.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    constrainHeight(binding.cItemOptionsContainer.id, 0)
                }
            }
            4 -> {
                // Info above the image

                constraint.apply {
                    connect(binding.cItemTextContainer.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    clear(binding.cItemTextContainer.id, ConstraintSet.BOTTOM)
                    constrainHeight(binding.cItemTextContainer.id, ConstraintSet.WRAP_CONTENT)

                    connect(binding.cItemThumb.id, ConstraintSet.TOP, binding.cItemTextContainer.id, ConstraintSet.BOTTOM)

                    connect(binding.cItemOptionsContainer.id, ConstraintSet.TOP, binding.cItemThumb.id, ConstraintSet.BOTTOM)
                    connect(binding.cItemOptionsContainer.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    constrainHeight(binding.cItemOptionsContainer.id, 0)
                }
            }
            // The options wrap their content under the image, and the text block fills whatever
            // height remains down to the bottom.
            5 ->{

                // Info below the options

                constraint.apply {
                    connect(binding.cItemThumb.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

                    connect(binding.cItemOptionsContainer.id, ConstraintSet.TOP, binding.cItemThumb.id, ConstraintSet.BOTTOM)
                    clear(binding.cItemOptionsContainer.id, ConstraintSet.BOTTOM)
                    constrainHeight(binding.cItemOptionsContainer.id, ConstraintSet.WRAP_CONTENT)

                    connect(binding.cItemTextContainer.id, ConstraintSet.TOP, binding.cItemOptionsContainer.id, ConstraintSet.BOTTOM)
                    connect(binding.cItemTextContainer.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    constrainHeight(binding.cItemTextContainer.id, 0)
                }
            }
        }

        constraint.applyTo(binding.cItemConstraint)
    }

    /**
     * setLines fixes both the minimum and the maximum, so every card gets the same number of title
     * and description lines.
     */
    private fun setInfoTextMaxLines(titleMinLines: Int, subTitleMinLines: Int) {
        binding.cItemTitle.setLines(titleMinLines)
        binding.cItemDescription.setLines(subTitleMinLines)
    }

    private fun setInfoTextProperties(itemProperties: CarouselAdapter.ItemProperties) {

        itemProperties.infoTitleTextSize?.let {
            // Sizes are read as scaled pixels, so they follow the user's font scale.
            binding.cItemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat())
        }

        itemProperties.infoTextSize?.let {
            binding.cItemDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat())
        }

        itemProperties.infoTitleColor?.let {
            binding.cItemTitle.setTextColor(it)
        }

        itemProperties.infoTextColor?.let {
            binding.cItemDescription.setTextColor(it)
        }

        itemProperties.infoTitleFont?.let {
            binding.cItemTitle.typeface = it
        }

        itemProperties.infoFont?.let {
            binding.cItemDescription.typeface = it
        }

        // Line counts are applied last, after size and font changes.
        setInfoTextMaxLines(itemProperties.infoTitleMinLines, itemProperties.infoSubTitleMinLines)
    }

    private fun setLayoutWidth(width: Int) {
        layoutParams.width = width
        // Integer maths keeps the thumbnail at 48% of the width, for example 300 * 48 / 100 = 144.
        binding.cItemThumb.layoutParams.height = (width * 48/100)

    }

    /**
     * Resets the view for new content and restores the base line counts, because getInfoHeight may
     * have enlarged the description.
     */
    override fun clear() {
        tag = null
        setDefaultImage(null)

        binding.cItemOptionsContainer.removeAllViews()
        binding.cItemTitle.text = ""
        binding.cItemDescription.text = ""
        // This tag carries the largest option count, which onMeasure uses to pad short items.
        binding.cItemOptionsContainer.tag = null

        enableImageClick(null)

        setInfoTextMaxLines(itemProperties.infoTitleMinLines, itemProperties.infoSubTitleMinLines)
    }

    /**
     * With null the thumbnail's click listener does nothing when tapped.
     */
    override fun enableImageClick(setImageClickListener: (() -> Unit)?) {
        binding.cItemThumb.apply {
            isClickable = setImageClickListener != null
            isFocusable = isClickable
            setOnClickListener { setImageClickListener?.invoke() }
        }
    }

    /**
     * The corner term is (1 - cos 45°) * radius, about 0.293 * radius. With a radius of 20, an
     * elevation of 10 and a density of 2, the pair is (15.86, 25.86). Only the two width values
     * are returned.
     */
    fun getCardStylingMeasure(): Pair<Double, Double> {

        val minExtraHeight = maxCardElevation.toDouble()

        // 45 degrees angle
        val minExtraWidth = (1 - cos(Math.toRadians(45.0))) * radius + minExtraHeight

        // using pixels
        val maxExtraHeight = maxCardElevation * Resources.getSystem().displayMetrics.density
        val maxExtraWidth = (1 - cos(Math.toRadians(45.0))) * radius + maxExtraHeight

        return Pair(minExtraWidth, maxExtraWidth)
    }

    /**
     * An exact height from the parent is used as given; otherwise the card computes its own exact
     * height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        var heightMeasureSpec = heightMeasureSpec

        val hMode = MeasureSpec.getMode(heightMeasureSpec)
        val hSize = MeasureSpec.getSize(heightMeasureSpec)

        if (hMode == MeasureSpec.UNSPECIFIED || hMode == MeasureSpec.AT_MOST) {
            // max size of child
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            val imageHeight = binding.cItemThumb.measuredHeight

            binding.cItemOptionsContainer.measure(widthMeasureSpec, heightMeasureSpec)
            binding.cItemTextContainer.measure(widthMeasureSpec, heightMeasureSpec)

            val optionsContainerHeight =binding.cItemOptionsContainer.run {
                measuredHeight - paddingBottom - paddingTop
            }

            // Height of one option row, with a divisor of at least 1 so an empty container does
            // not divide by zero.
            val optionsHeight = optionsContainerHeight / max(binding.cItemOptionsContainer.childCount, 1)

            val homogeneousHeight = max(optionsHeight, itemProperties.optionsBackground?.intrinsicHeight ?: 0)

            // The tag is the largest option count; missing rows are filled with blank space.
            // Example: a tag of 4, 2 children and a row height of 50 reserve 100.
            val optionsHeightDelta = (binding.cItemOptionsContainer.tag as? Int ?: 0)
                .let { maxChildCount -> max(maxChildCount - binding.cItemOptionsContainer.childCount, 0) }
                .run { this * homogeneousHeight }

            val infoContainerHeight = max(optionsContainerHeight, homogeneousHeight) + imageHeight + getInfoHeight(optionsHeightDelta, widthMeasureSpec)

            // The total adds the card padding, the content padding, the inner layout's padding and
            // the content height.
            val itemHeight = binding.cItemConstraint.run {
                paddingBottom + paddingTop
            }.let { itemPadding ->
                paddingBottom + paddingTop + contentPaddingBottom + contentPaddingTop + itemPadding + infoContainerHeight
            }

            // An exact spec makes the final super call lay the children out at the computed
            // height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY)
        }

        super.onMeasure( widthMeasureSpec, heightMeasureSpec)
    }

    override fun setDefaultImage(@DrawableRes resId: Int?)  {

        resId?.let {
            binding.cItemThumb.setImageResource(it)

        }?: run {
            binding.cItemThumb.setImageDrawable(null)
        }
    }

    override fun setImage(bitmap: Bitmap?)  {
        bitmap?.let {
            binding.cItemThumb.setImageBitmap(it)

        }?:run {
            // A null bitmap shows the placeholder; setDefaultImage(null) clears the image instead.
            setDefaultImage(R.drawable.placeholder)
        }
    }

    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        (layoutParams as? MarginLayoutParams)?.setMargins(left, top, right, bottom)
    }
}
