/*
 * RelativeLayout status bar that shows a status view and a timestamp side by side as a
 * StatusbarAdapter. Init inflates the binding and records the inflated timestamp's size, color and
 * typeface as the default style. A style set by a caller takes priority, and the default is passed
 * alongside as the fallback. The alignment sets which view comes first and which margin
 * setStatusMargins writes. Setting time formats the value with the active pattern.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.ui.viewbinding.StatusbarViewBinding
import com.welrolix.convesationui.structure.StatusbarAdapter
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.removeRuleCompat
import com.welrolix.sdkcore.utils.toDateFormat

class BottomStatusbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), StatusbarAdapter {

    /**
     * Inflated into this view in init; every setter reaches the children through it.
     */
    var binding: StatusbarViewBinding

    /**
     * Caller-set style, empty until setTimestampStyle receives a non-empty one.
     */
    private var timestampStyle: TimestampStyle = TimestampStyle.empty()
    private var defaultTimestampStyle: TimestampStyle = TimestampStyle.empty()

    /**
     * Null until setStatusbarAlignment is called; null or any value other than END keeps the
     * status before the timestamp.
     */
    private var alignment: Int? = null

    init {
        // WRAP_CONTENT params are set only when none exist yet, so params given by the parent
        // stay.
        if (layoutParams == null)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        binding = StatusbarViewBinding.inflate(LayoutInflater.from(context), this)

        // Taking the size, color and typeface from the inflated view means an unstyled bar keeps
        // the layout's look with an HH:mm pattern.
        defaultTimestampStyle = TimestampStyle(
            "HH:mm",
            binding.statusbarTimestamp.textSize.toInt(),
            binding.statusbarTimestamp.currentTextColor,
            binding.statusbarTimestamp.typeface
        )
        setTimestampStyle()

        // Alignment is still null here, so the timestamp is placed right of the status.
        updateStatusAlignment()
    }

    override fun clear() {
        binding.statusbarStatus.clear()
    }

    override fun enableStatus(enable: Boolean) {
        binding.statusbarStatus.visibility = if (enable) View.VISIBLE else View.GONE
    }

    override fun enableStatusbar(enable: Boolean) {
        visibility = if (enable) View.VISIBLE else View.GONE
    }

    override fun enableTimestamp(enable: Boolean) {
        binding.statusbarTimestamp.visibility = if (enable) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun setDefaultTimestampStyle(style: TimestampStyle) {
        // Empty styles are ignored and the previous default is kept.
        style.takeIf { !it.isEmpty }?.let {
            defaultTimestampStyle = it
            setTimestampStyle()
        }
    }

    override fun setStatus(status: Int, statusText: String?) {
        binding.statusbarStatus.setStatus(status, statusText)
    }

    override fun setStatusIconConfig(statusIcon: StatusIconSet?) {
        statusIcon?.let {
            binding.statusbarStatus.setStatusIconConfig(statusIcon)
        } ?: let {
            // Without an icon set, the margins are zeroed and the status is cleared.
            setStatusMargins(0, 0, 0, 0)
            binding.statusbarStatus.clear()
        }
    }

    override fun setStatusMargins(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        (binding.statusbarStatus.layoutParams as? LayoutParams)?.let { layoutParams ->
            if (alignment == Gravity.END) {
                layoutParams.setMarginStart(left)
            } else {
                layoutParams.setMarginEnd(right)
            }
        }
    }

    override fun setStatusTextStyle(textStyle: TextStyleConfig) {
        binding.statusbarStatus.setStyleConfig(textStyle, defaultTimestampStyle)
    }

    override fun setStatusbarAlignment(alignment: Int) {
        setAlignment(alignment)
    }

    override var time: Long = 0
        set(value) {
            // The caller's pattern wins, then the default pattern; if both are null the raw millis
            // are shown as digits.
            field = value

            val pattern = timestampStyle.timePattern ?: defaultTimestampStyle.timePattern
            val formatted = pattern?.let { value.toDateFormat(it) } ?: value.toString()
            binding.statusbarTimestamp.text = formatted
        }

    override fun setTimestampStyle(style: TimestampStyle) {
        style.takeIf { !it.isEmpty }?.let {
            timestampStyle = it
            setTimestampStyle()
            // The status view is restyled too, with the new style and the default as its fallback.
            binding.statusbarStatus.setStyleConfig(it, defaultTimestampStyle)
        }
    }

    override fun setStatusIconConfig(statusIconStyle: Int) {
        binding.statusbarStatus.setStatusIconConfig(statusIconStyle)
    }

    private fun setTimestampStyle(){
        binding.statusbarTimestamp.setStyleConfig(
            timestampStyle,
            defaultTimestampStyle
        )
    }

    private fun setAlignment(value: Int?) {
        // The change is checked before assigning, so a repeated call with the same gravity causes
        // no relayout.
        val changed = alignment != value
        alignment = value

        if (value != null && changed) {
            updateStatusAlignment()
        }
    }

    private fun updateStatusAlignment() {
        val statusLayout = binding.statusbarStatus
        val statusParams = statusLayout.layoutParams as LayoutParams
        val timestampParams = binding.statusbarTimestamp.layoutParams as LayoutParams
        if (alignment == Gravity.END) {
            // The opposite rule is removed first, because leaving each view RIGHT_OF the other is
            // a circular dependency that RelativeLayout cannot resolve.
            timestampParams.removeRuleCompat(RelativeLayout.RIGHT_OF)
            statusParams.addRule(
                RelativeLayout.RIGHT_OF,
                binding.statusbarTimestamp.id
            )
        } else {
            statusParams.removeRuleCompat(RelativeLayout.RIGHT_OF)
            timestampParams.addRule(RelativeLayout.RIGHT_OF, statusLayout.id)
        }
        // Rule changes take effect only after a layout pass.
        statusLayout.requestLayout()
    }
}
