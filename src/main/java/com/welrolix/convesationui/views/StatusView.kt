/*
 * A text view that shows a message status as text plus an optional icon drawn as a compound
 * drawable on the start or end side. Construction reads the XML attributes: the icon style, a font
 * asset, the alignment and the text and icon switches. setStatus passes the status to the icon
 * config, and updateIconStatus then sizes the icon and places it. When either measure spec is not
 * EXACTLY, onMeasure grows the size to fit the icon. The enableIcon and enableText flags are
 * shared: setEnabled writes both, and isEnabled reports true while either is on.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.resources.R
import com.welrolix.convesationui.structure.ElementStatusAdapter
import kotlin.math.max
import kotlin.math.min

class StatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr), ElementStatusAdapter {

    private var statusIconConfig: StatusIconSet? = null

    var enableIcon: Boolean = true
        set(value) {
            field = value
            // Turning the icon off removes it at once, but turning it back on shows nothing until
            // the next updateIconStatus, which only setStatus triggers.
            if (!field) clearIcon()
        }

    var enableText: Boolean = true
        set(value) {
            field = value
            // Re-enabling does not bring the text back; a later setStatus with non-null text sets
            // it again.
            if (!field) text = ""
        }

    @DrawableAlignment var alignment: Int = Gravity.END

    init {
        // Gives a view created in code wrap-content params, so it can be measured before it is
        // added to a parent.
        if (layoutParams == null)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        attrs?.run { applyAttributes(context, this) }
    }

    private fun clearIcon() {
        // Padding is zeroed as well, so no gap is left where the icon was.
        compoundDrawablePadding = 0
        setCompoundDrawables(null, null, null, null)
    }

    private val statusCompoundDrawable: Drawable?
        get() {
            // Reads slot 0 (left) or slot 2 (right) to match the alignment. If the alignment
            // changed after the icon was placed, this reads the other slot and may get null.
            return if (alignment == Gravity.START) compoundDrawables[0] else compoundDrawables[2]
        }

    /**
     * The default mode 0 is MeasureSpec.UNSPECIFIED.
     */
    private fun measureMe(width: Int, height: Int, mode: Int = 0) {
        measure(
            MeasureSpec.makeMeasureSpec(width, mode),
            MeasureSpec.makeMeasureSpec(height, mode))
    }

    fun applyAttributes(context: Context, attrs: AttributeSet?) {

        context.obtainStyledAttributes(attrs, R.styleable.StatusView, 0, 0).run {

            try {
                // -1 means no icon style was given, so the config stays null.
                val id = getResourceId(R.styleable.StatusView_chat_status_icon_style, -1)
                if (id != -1) {
                    setStatusIconConfig(id)
                }

                getString(R.styleable.StatusView_android_typeface)?.let {
                    try {
                        // The attribute value is a file name under the assets "fonts/" folder; if
                        // loading fails, the current typeface is kept.
                        setTypeface(Typeface.createFromAsset(getContext().assets, "fonts/$it"))
                    } catch (e: Exception) { }
                }

                // any value other than END, including a missing one, aligns the icon to the start
                alignment = getInt(R.styleable.StatusView_alignment, -1).let {
                    if (it != Gravity.END) Gravity.START else Gravity.END
                }

                // These assignments go through the setters, so false clears the icon or text at
                // once.
                enableIcon = getBoolean(R.styleable.StatusView_enable_status_icon, true)
                enableText = getBoolean(R.styleable.StatusView_enable_status_text, true)

            } catch (e: Exception) { } finally {
                // The TypedArray is recycled even if reading an attribute throws.
                recycle()
            }
        }
    }

    override fun clear() {
        clearIcon()
        // Forces the measured size to 0x0 with EXACTLY; the text is left in place.
        measureMe(0, 0, MeasureSpec.EXACTLY)
    }

    override fun enableStatus(enable: Boolean) {
        // Goes through the setEnabled override, so both flags and visibility change together.
        isEnabled = enable
    }

    override fun isEnabled(): Boolean {
        // Ignores View's own enabled state and reflects only the two flags.
        return enableIcon || enableText
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // A flexible (UNSPECIFIED or AT_MOST) width lets the icon enlarge the result.
        val isEmptyW = MeasureSpec.getMode(widthMeasureSpec) in arrayOf(MeasureSpec.UNSPECIFIED, MeasureSpec.AT_MOST)
        val isEmptyH = MeasureSpec.getMode(heightMeasureSpec) in arrayOf(MeasureSpec.UNSPECIFIED, MeasureSpec.AT_MOST)

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The icon adjustment applies to both dimensions as soon as either one is flexible.
        if (isEmptyW || isEmptyH) {

            val totalWidth = MeasureSpec.getSize(widthMeasureSpec)
            val totalHeight = MeasureSpec.getSize(heightMeasureSpec)

            val (width, height) = statusCompoundDrawable?.let {
                // Example: icon bounds 24 wide plus 8 padding gives 32; text measured at 50
                // including 4+4 padding gives max(50, 32 + 8) = 50, capped at the AT_MOST size.
                Pair(it.bounds.run { right - left } + compoundDrawablePadding,
                    it.bounds.run { bottom - top })
            } ?: Pair(0, 0)

            // Height example: a 24 px icon with 6+6 padding needs 36 against a text height of 30,
            // which gives 36; under AT_MOST 32 it is capped to 32.
            setMeasuredDimension(
                max(measuredWidth, width + paddingRight + paddingLeft)
                    .let  {
                        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST)
                            min(it, totalWidth)
                        else it
                    },
                max(measuredHeight, height + paddingBottom + paddingTop)
                    .let {
                        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
                            min(it, totalHeight)
                        else it
                    })
        }
    }

    override fun setEnabled(enabled: Boolean) {

        super.setEnabled(enabled)
        enableText = enabled
        enableIcon = enabled

        // GONE removes the view from layout entirely; enabling again restores the flags and
        // visibility, but the icon and text come back only on the next setStatus.
        visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun setStatus(status: Int, statusText: String?) {

        // Null text keeps the current text.
        statusText?.run { text = this }

        // Without an icon config, the status does not affect the icon.
        statusIconConfig?.run {
            this.status = status
            updateIconStatus()
        }
    }

    private fun updateIconStatus() {

        val icon = if (enableIcon) {
            statusIconConfig?.run {
                this.icon
            }
        } else null

        // Runs when the icon is disabled, when there is no config, or when the config gives no
        // icon.
        if (icon == null) clearIcon()

        icon?.run {

            statusIconConfig?.run {
                // Negative sizes, such as WRAP_CONTENT (-2) or MATCH_PARENT (-1), fall back to the
                // larger of the intrinsic and minimum size; for example, intrinsic 20 and minimum
                // 24 gives 24.
                val width: Int? = this.width.takeIf { it >= 0 }
                val height: Int? = this.height.takeIf { it >= 0 }
                setBounds(0, 0, width ?:
                maxOf(intrinsicWidth, minimumWidth), height ?: maxOf(intrinsicHeight, minimumHeight))

                // onMeasure adds this padding to the icon width.
                compoundDrawablePadding = this.margin

                if (alignment == Gravity.START)
                    setCompoundDrawables(icon, null, null, null)
                else setCompoundDrawables(null, null, icon, null)

                // Measures again at the current size with UNSPECIFIED, so the measured size
                // includes the new icon.
                measureMe(this@StatusView.width, this@StatusView.height)
            }
        }
    }

    override fun setStatusIconConfig(statusIconStyle: Int) {
        context.obtainStyledAttributes(statusIconStyle, R.styleable.StatusView).run {

            // The config is replaced with a new one even if reading fails later; the shown icon
            // stays unchanged until the next setStatus.
            statusIconConfig = StatusIconSet()

            statusIconConfig?.run {
                try {
                    val config = this
                    fun drawable(styleId: Int): Drawable? {
                        // A missing attribute (-1) gives a null drawable.
                        return getResourceId(styleId, -1).takeIf { it != -1 }?.let {
                            ContextCompat.getDrawable(context, it)
                        }
                    }

                    config.iconOk = drawable(R.styleable.StatusView_chat_status_ok)
                    config.iconPending = drawable(R.styleable.StatusView_chat_status_pending)
                    config.iconBroken = drawable(R.styleable.StatusView_chat_status_broken)
                    config.iconError = drawable(R.styleable.StatusView_chat_status_broken)

                    config.margin = getDimensionPixelSize(R.styleable.StatusView_android_layout_margin, 0)
                    // Width and height default to WRAP_CONTENT, which updateIconStatus treats as
                    // intrinsic sizing.
                    config.height = getLayoutDimension(R.styleable.StatusView_android_layout_height, ViewGroup.LayoutParams.WRAP_CONTENT)
                    config.width = getLayoutDimension(R.styleable.StatusView_android_layout_width, ViewGroup.LayoutParams.WRAP_CONTENT)

                } catch (e: Exception) { } finally {
                    recycle()
                }
            }
        }
    }

    override fun setStatusIconConfig(statusIcon: StatusIconSet?) {

        statusIconConfig = statusIcon

        // A null config turns the icon off and clears it; a non-null config does not turn the icon
        // back on or refresh it.
        statusIconConfig ?: run {
            enableIcon = false
        }
    }
}
