/*
 * Shows a chat message's text with a timestamp and status view. The timestamp sits beside the last
 * text line when it fits there, and below the text otherwise. onMeasure measures both children,
 * works out a desired width, picks layoutOrientation and gets the height from
 * applyNormalOrientation or applyOppositeOrientation, which also set the timestamp's margins.
 * onLayout compares the last line's width with the one recorded by onMeasure, and if the placement
 * no longer fits it remeasures and lays out again with exact specs. Styles come in two layers, an
 * explicit one and defaults taken from the inflated views in init, and each setter applies them to
 * the child views at once.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Layout.Alignment
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.resources.R
import app.ui.viewbinding.ChatTextBinding
import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.getDp
import com.welrolix.sdkcore.utils.getTypeface
import com.welrolix.sdkcore.utils.toDateFormat
import com.welrolix.sdkcore.utils.toPx
import kotlin.math.max

class ChatTextView @JvmOverloads constructor(context: Context,
                                     attrs: AttributeSet? = null,
                                     defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) , ElementContentAdapter {

    /**
     * Pixel margins used for the timestamp. clear() restores these starting values, and
     * applyAttributes sets them to zero when the status bar is disabled, so no gap is added.
     */
    private var timestampMarginLeft  = toPx(12)
    private var timestampMarginTop = toPx(2)
    /**
     * Stays null until the first measure and again after clear(). onLayout compares against it, so
     * a null value forces a switch and a remeasure.
     */
    private var layoutOrientation : Alignment? = null

    /**
     * The time is formatted only while timestamp text is enabled; otherwise it is stored and the
     * shown text is left as it was. The pattern comes from timestampStyle, then from the default
     * ("HH:mm" after init). If both are null, the raw milliseconds are shown.
     */
    override var time: Long = 0L
        set(value) {
            field = value
            if (binding.timestampStatus.enableText) {
                binding.timestampStatus.setText(
                        (timestampStyle.timePattern ?: defaultTimestampStyle.timePattern)?.let {
                            value.toDateFormat(it)
                        } ?: value.toString()
                )
                resetLayout()
            }
        }

    /**
     * An initializer writes the backing field directly, so this setter first runs from init, after
     * binding is assigned.
     */
    private var defaultTextStyle: TextStyleConfig = TextStyleConfig.empty()
        set(value) {
            field = value
            setChatTextStyle()
        }

    private var defaultTimestampStyle : TimestampStyle = TimestampStyle.empty()
        @JvmName("defaultTimestampStyle")
        set(value) {
            field = value
            setTimestampStyle()
        }

    /**
     * Assigned in init. The style setters above read it, so they must not be called before
     * inflation.
     */
    private val binding: ChatTextBinding

    var textStyle: TextStyleConfig = TextStyleConfig.empty()
        set(value) {
            field = value
            setChatTextStyle()
        }

    private var timestampStyle: TimestampStyle  = TimestampStyle.empty()
        @JvmName("timestampStyle")
        set(value) {
            field = value
            setTimestampStyle()
        }

    /**
     * number is the last line's index, isEmpty is true when that line's right edge is at 0, and
     * length is the line's drawn width in pixels.
     */
    inner class LastLineInfo(
            val number: Int = -1,
            val isEmpty: Boolean = true,
            val length: Float = 0f
    )

    init {

        /**
         * Views built in code have no layout params yet, so wrap-content params are given here.
         */
        if (layoutParams == null) {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }

        binding = ChatTextBinding.inflate(LayoutInflater.from(context), this)

        binding.timestampStatus.alignment = Gravity.END
        /**
         * The defaults capture the inflated views' own size, color and typeface. Assigning them
         * through the setters applies them right away.
         */
        defaultTimestampStyle = TimestampStyle("HH:mm",
                binding.timestampStatus.textSize.toInt(),
                binding.timestampStatus.currentTextColor,
                binding.timestampStatus.typeface
        )
        defaultTextStyle = TextStyleConfig(binding.chatText.textSize.toInt(), binding.chatText.currentTextColor, binding.chatText.typeface)

        /**
         * XML attributes are read after the defaults are set, so they layer on top of them.
         */
        attrs?.let { applyAttributes(context, it) }
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet) {
        // Any exception while reading is swallowed, and the finally block still recycles the
        // array.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatTextView, 0, 0)
        try {

            // The current enabled state of the timestamp view is the fallback when the attribute
            // is absent.
            statusbarEnabled = typedArray.getBoolean(R.styleable.ChatTextView_enable_timestamp, statusbarEnabled)

            if(statusbarEnabled){

                setTimestampConfigs(typedArray, context)

                // -1 means no icon style resource was given.
                typedArray.getResourceId(R.styleable.ChatTextView_chat_status_icon_style, -1).let {
                    if(it != -1) binding.timestampStatus.setStatusIconConfig(it)
                }

            } else {
                timestampMarginTop = 0
                timestampMarginLeft = 0
            }

            // The text style is read whether or not the status bar is enabled.
            setAttrsTextStyle(typedArray, context)

        } catch (e:Exception) {
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Last-line width stored by onMeasure so onLayout can tell whether the text's wrapping changed
     * since.
     */
    private var lastLineWidth: Int = 0

    /**
     * Places the timestamp under the text. Example: paddings 0, text 40, timestamp 16, top margin
     * 2 gives a height of 58.
     */
    private fun applyNormalOrientation(): Int {

        layoutOrientation = Alignment.ALIGN_NORMAL

        val timestampParams = binding.timestampStatus.layoutParams as MarginLayoutParams
        timestampParams.leftMargin = 0
        timestampParams.topMargin = timestampMarginTop

        return paddingTop + binding.chatText.measuredHeight + binding.timestampStatus.measuredHeight + timestampParams.topMargin + paddingBottom
    }

    /**
     * Places the timestamp on the last line. The last line's height is replaced by the larger of
     * line height and timestamp height. Example: three 20px lines (60) and a 24px timestamp give
     * max(20,24)+60-20 = 64.
     */
    private fun applyOppositeOrientation(): Int {

        layoutOrientation = Alignment.ALIGN_OPPOSITE

        val timestampParams = binding.timestampStatus.layoutParams as MarginLayoutParams
        timestampParams.leftMargin = timestampMarginLeft
        timestampParams.topMargin = 0

        val calculatedHeight = kotlin.math.max(binding.chatText.lineHeight, binding.timestampStatus.measuredHeight) +
                binding.chatText.measuredHeight -
                binding.chatText.lineHeight

        return paddingTop + calculatedHeight + paddingBottom
    }

    private fun formatTextForLog(): CharSequence {

        // At most the first 50 characters.
        return binding.chatText.text.subSequence(0, kotlin.math.min(binding.chatText.text.length, 50))
    }

    /**
     * Reads chatText.layout, so chatText must have been measured first.
     */
    private fun getLastLineInfo(): LastLineInfo {

        val lineNumber = binding.chatText.lineCount - 1
        val lineRight = binding.chatText.layout.getLineRight(lineNumber)
        val lineWidth = lineRight - binding.chatText.layout.getLineLeft(lineNumber)

        return LastLineInfo(lineNumber, lineRight == 0f, lineWidth)
    }



    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {


        val lastLineInfo = getLastLineInfo()
        var height = bottom - top
        val width = right - left
        var needRemeasure = false

        // Placement is checked again only when the last line's width differs from the one recorded
        // in onMeasure, or when the bounds changed.
        if (lastLineWidth.toFloat() != lastLineInfo.length || changed) {
                "[${formatTextForLog()}] onLayout: need re-measure! lastLineWidth=$lastLineWidth, lastLineInfo.length = ${lastLineInfo.length}, changed = $changed".let {
                }


                // the timestamp stays beside the last line only while it fits there
                when {

                    // Example: measuredWidth 300, timestamp 60, margin 12, so a last line up to
                    // 228px leaves room for the timestamp beside it.
                    lastLineInfo.isEmpty || lastLineInfo.length <= measuredWidth - binding.timestampStatus.measuredWidth - timestampMarginLeft -> {
                        // Switching only when the orientation differs stops the second layout()
                        // pass below from remeasuring again.
                        if (layoutOrientation != Alignment.ALIGN_OPPOSITE) {
                            height = applyOppositeOrientation()
                            needRemeasure = true
                        }
                    }

                    else -> {
                        if (layoutOrientation != Alignment.ALIGN_NORMAL) {
                            height = applyNormalOrientation()
                            needRemeasure = true
                        }
                    }
                }
        }

        // Both specs are EXACTLY, so onMeasure takes the super path and keeps the orientation just
        // chosen. The nested layout() then finds the orientation matching and ends in
        // super.onLayout.
        if (needRemeasure) {
            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            layout(left, top, left + width, top + height)
        } else {
            super.onLayout(changed, left, top, right, bottom)
        }
    }

    /**
     * Backed by the enabled state of the timestamp view rather than by a field of its own.
     */
    private var statusbarEnabled: Boolean
        get() = binding.timestampStatus.isEnabled
        set(enableStatusbar) {
            binding.timestampStatus.isEnabled = enableStatusbar
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)

        // True when the mode is UNSPECIFIED or AT_MOST, that is, anything but EXACTLY.
        val buggyWidth = (widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST)
        val buggyHeight = (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST)


        // With both sizes exact, FrameLayout measures normally, and neither orientation nor
        // lastLineWidth is updated.
        if (!buggyWidth && !buggyHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // The background's padding, or all zeros when there is no background.
        val padding = Rect().apply { background?.getPadding(this) }


        // Falls back to the full size when the background padding uses up all the width.
        val availableWidth = (widthSize - padding.left - padding.right).let { if (it>0) it else null } ?: widthSize

        val params = layoutParams as MarginLayoutParams
        var tvComputedWidth = 0
        var timestampComputedWidth = 0
        var tvComputedHeight = 0
        var timestampComputedHeight = 0

        // Width left for the children after this view's own padding, never below zero.
        val textHorizontalPadding = max(availableWidth - (paddingLeft + paddingRight),0)

        // A non-exact parent mode is passed on; an exact width becomes an AT_MOST limit.
        val textWidthSpec = MeasureSpec.makeMeasureSpec(
            textHorizontalPadding,
            if (buggyWidth) widthMode else MeasureSpec.AT_MOST
        )

        val tvWidthHeight = MeasureSpec.makeMeasureSpec(
            heightSize, if (buggyHeight) heightMode else MeasureSpec.AT_MOST
        )


        binding.chatText.measure(textWidthSpec, tvWidthHeight)
        tvComputedWidth = binding.chatText.measuredWidth
        tvComputedHeight = max(binding.chatText.layout.ellipsizedWidth, tvComputedHeight)


        if (statusbarEnabled) {

            val timestampWidthSpec = MeasureSpec.makeMeasureSpec(
                textHorizontalPadding,
                if (buggyWidth) widthMode else MeasureSpec.AT_MOST
            )

            val timestampHeightSpec = MeasureSpec.makeMeasureSpec(
                heightSize,
                if (buggyHeight) heightMode else MeasureSpec.AT_MOST
            )

            binding.timestampStatus.measure(timestampWidthSpec, timestampHeightSpec)

            timestampComputedWidth = binding.timestampStatus.measuredWidth
            timestampComputedHeight = binding.timestampStatus.measuredHeight
        }

        // With no text and no status bar, the view takes no space at all.
        if(binding.chatText.text.isEmpty() && !statusbarEnabled){
            setMeasuredDimension(0,0)
            return
        }


        val lastLineInfo = getLastLineInfo()

        lastLineWidth = lastLineInfo.length.toInt()

        // The ellipsized width counts only when the last line is actually ellipsized.
        val ellipsizedWidth = if (binding.chatText.layout.getEllipsisCount(lastLineInfo.number) > 0) binding.chatText.layout.ellipsizedWidth else 0

        val tvWidth = max(binding.chatText.measuredWidth, ellipsizedWidth)

        // Example: paddings 0, text 200, timestamp 60, margin 12 gives 272. If the last line is
        // empty, it is max(200, 72) instead.
        var desiredWidth = with (paddingLeft + paddingRight + padding.left + padding.right){
            if(!statusbarEnabled) this + tvWidth
            else {
                this + if (tvWidth > 0 && lastLineInfo.isEmpty) {
                    max(tvWidth, timestampComputedWidth + timestampMarginLeft)
                } else {
                    tvWidth + timestampComputedWidth + timestampMarginLeft
                }
            }
        }


        // UNSPECIFIED takes the desired width, EXACTLY keeps the given size, and AT_MOST takes
        // whichever is smaller.
        widthSize = when (widthMode) {
            MeasureSpec.UNSPECIFIED -> {
                desiredWidth
            }
            MeasureSpec.EXACTLY -> widthSize
            else ->  Math.min(widthSize, desiredWidth)
        }

        // when the text wraps, only the last line's width counts next to the timestamp
        if (widthSize < desiredWidth && lastLineWidth > 0) {
            desiredWidth = desiredWidth - tvWidth + lastLineWidth
        }

        // The timestamp drops below the text only if even the last-line width does not fit and the
        // status bar is enabled.
        layoutOrientation =  when {

            (widthSize < desiredWidth && statusbarEnabled) -> Alignment.ALIGN_NORMAL
            else -> Alignment.ALIGN_OPPOSITE
        }

        "onMeasure - desiredWidth = $desiredWidth, layoutOrientation = $layoutOrientation".let {
        }


        val desiredHeight = when(layoutOrientation){
            Alignment.ALIGN_OPPOSITE -> applyOppositeOrientation()
            else -> applyNormalOrientation()
        }

        // Also stored as the minimum height, so later measuring by the parent does not shrink the
        // view below it.
        minimumHeight = desiredHeight

        setMeasuredDimension(widthSize, desiredHeight)
    }

    /**
     * Asks the parent to lay out again when there is one, so its size can follow the new content;
     * otherwise only this view.
     */
    private fun resetLayout(){
        (parent as? ViewGroup)?.requestLayout() ?: requestLayout()
    }


    private fun setAttrsTextStyle(typedArray: TypedArray, context: Context) {

        val typeface = typedArray.getString(R.styleable.ChatTextView_android_typeface)?.let { context.getTypeface(it) }
        val textSize = typedArray.getDimensionPixelSize(R.styleable.ChatTextView_android_textSize, -1)
        val textColor = typedArray.getColor(R.styleable.ChatTextView_android_textColor, -666)

        // -1 and -666 mark unset attributes. A style is built only if at least one attribute was
        // given. A given pixel size goes to dp, as style sizes are applied in sp; -1 stays -1.
        if (typeface != null || textSize != -1|| textColor != -666)
            textStyle = TextStyleConfig(
                    if (textSize != -1) getDp(textSize) else -1,
                textColor,
                typeface
            )
    }

    private fun setChatTextStyle() = binding.chatText.setStyleConfig(textStyle, defaultTextStyle)



    /**
     * Margins fall back to their current values. Unlike setAttrsTextStyle, the text size here is
     * passed on as raw pixels.
     */
    private fun setTimestampConfigs(typedArray: TypedArray, context: Context) {

        timestampMarginTop = typedArray.getDimensionPixelSize(R.styleable.ChatTextView_timestamp_margin_top, timestampMarginTop)
        timestampMarginLeft = typedArray.getDimensionPixelSize(R.styleable.ChatTextView_timestamp_margin_left, timestampMarginLeft)


        val typeface = typedArray.getString(R.styleable.ChatTextView_timestamp_font)?.let { context.getTypeface(it) }
        val textSize = typedArray.getDimensionPixelSize(R.styleable.ChatTextView_timestamp_textSize, -1)
        val textColor = typedArray.getColor(R.styleable.ChatTextView_timestamp_textColor, -666)
        val pattern = typedArray.getString(R.styleable.ChatTextView_timestamp_pattern)

      // A timestamp style is built only if at least one of the four attributes was given; a
      // pattern alone is enough.
      if(pattern != null || typeface != null || textSize != -1|| textColor != -666) {
          timestampStyle = TimestampStyle(pattern,
                  textSize,
                  textColor,
                  typeface
          )
      }
    }

    private fun setTimestampStyle() {
        binding.timestampStatus.setStyleConfig(timestampStyle, defaultTimestampStyle)
    }


    /**
     * Stored as spannable text, followed by a layout request so the timestamp placement is worked
     * out again.
     */
    override var text: CharSequence?
        get() = binding.chatText.text
        set(value) {
            binding.chatText.setText(value, TextView.BufferType.SPANNABLE)
            resetLayout()
        }

    /**
     * Restores the starting margins and clears the orientation. Styles and the status bar's
     * enabled state are left unchanged.
     */
    override fun clear() {
        binding.chatText.text = ""
        binding.timestampStatus.clear()
        timestampMarginTop = toPx(2)
        timestampMarginLeft = toPx(12)
        layoutOrientation = null

        resetLayout()
    }

    override fun enableStatus(enable: Boolean) {
        binding.timestampStatus.enableIcon = enable
    }

    override fun enableStatusbar(enable: Boolean) {
        statusbarEnabled = enable
    }

    override fun enableTimestamp(enable: Boolean) {
        binding.timestampStatus.enableText = enable
    }

    override var textBackground: Drawable?
        get() = background
        set(value) {
            background = value
        }

    /**
     * Empty configs are skipped, so the existing defaults stay in place.
     */
    override fun setDefaultStyle(defaultTextStyle: TextStyleConfig, defaultTimestampStyle: TimestampStyle) {

        defaultTextStyle.let { if (it.isEmpty) null else it }?.let {
            this.defaultTextStyle = it
        }

        defaultTimestampStyle.let { if (it.isEmpty) null else it }?.let {
            this.defaultTimestampStyle = it
        }
    }


    override fun setLinkTextColor(color: Int) {
        binding.chatText.setLinkTextColor(color)
    }

    /**
     * Applies to the text child's margins, not to this view's; nothing happens if its params are
     * not margin params.
     */
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        (binding.chatText.layoutParams as? MarginLayoutParams)?.setMargins(left, top, right, bottom)
    }

    override fun setMovementMethod(movementMethod: MovementMethod?) {
        binding.chatText.movementMethod = movementMethod
    }

    /**
     * Goes to the text child, so the paddingLeft/paddingRight of this view used in onMeasure are
     * not changed by this call.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom:Int) {
        binding.chatText.setPadding(left, top, right, bottom)
    }

    override fun setStatus(status: Int, statusText: String?) {
        binding.timestampStatus.setStatus(status, statusText)
    }

    override fun setStatusIconConfig(icon: Int) {
        binding.timestampStatus.setStatusIconConfig(icon)
    }

    override fun setStatusIconConfig(icon: StatusIconSet?) {
        binding.timestampStatus.setStatusIconConfig(icon)
    }

    /**
     * The given style is combined with the default timestamp style. timestampStyle itself is not
     * changed.
     */
    override fun setStatusTextStyle(textStyle: TextStyleConfig) {
        binding.timestampStatus.setStyleConfig(textStyle, defaultTimestampStyle)
    }

    override fun setStatusbarAlignment(alignment: Int) {
        binding.timestampStatus.alignment = alignment
    }

    /**
     * As in setDefaultStyle, empty configs leave the current style untouched.
     */
    override fun setStyle(textStyle: TextStyleConfig, timestampStyle: TimestampStyle) {

        textStyle.let { if (it.isEmpty) null else it }?.let {
            this.textStyle = it
        }
        timestampStyle.let { if (it.isEmpty) null else it }?.let {
            this.timestampStyle = it
        }
    }

    /**
     * Sets the text child's gravity, so the value should be a Gravity constant.
     */
    override fun setTextAlignment(alignment: Int) {
        binding.chatText.gravity = alignment
    }

    companion object{
        const val TAG = "ChatTextView"
    }
}
