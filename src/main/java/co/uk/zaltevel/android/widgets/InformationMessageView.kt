/*
 * Renders a message box with an optional leading icon and an optional action icon, styled by an
 * integer style value. The constructor reads the style, icon visibility and text from styleable
 * attributes, adjusts the text padding to suit the icons, applies the style and sets the text.
 * setStyle can be called again later to switch the background and the leading icon. setMessage and
 * setMessageResId replace only the text.
 */
package co.uk.zaltevel.android.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.StyleableResourceIds

class InformationMessageView : FrameLayout {

    private lateinit var leadIcon: ImageView
    private lateinit var text: TextView
    private lateinit var actionIcon: ImageView

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet, 0) {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.item_information_message, this, true)
        leadIcon = layout.findViewById(R.id.lead_icon)
        text = layout.findViewById(R.id.text)
        actionIcon = layout.findViewById(R.id.action_icon)

        val typedArray =
            context.obtainStyledAttributes(attributeSet, StyleableResourceIds.thirdAttrIds, 0, 0)

        // Without a style attribute the view uses STYLE_INFORMATION. The lead icon defaults to
        // visible and the action icon to hidden.
        val style = typedArray.getInteger(1, STYLE_INFORMATION)
        val leadIconVisible = typedArray.getBoolean(3, true)
        val actionIconVisible = typedArray.getBoolean(2, false)

        val fallbackText = typedArray.getString(4)
        // Attribute 4 is used when it has non-blank text. Otherwise attribute 0 is used, and it
        // may itself be null.
        val textStr = if (fallbackText.isNullOrBlank()) typedArray.getString(0) else fallbackText

        // A visible icon supplies its own spacing, so the text padding on that side is set to
        // zero. A hidden icon keeps the layout's padding. For example, with leadIconVisible true
        // and actionIconVisible false, only the left padding becomes 0.
        text.setPadding(
            if (leadIconVisible) 0 else text.paddingLeft,
            text.paddingTop,
            if (actionIconVisible) 0 else text.paddingRight,
            text.paddingBottom
        )
        leadIcon.visibility = if (leadIconVisible) View.VISIBLE else View.GONE
        actionIcon.visibility = if (actionIconVisible) View.VISIBLE else View.GONE

        setStyle(style)
        text.text = textStr

        typedArray.recycle()
    }

    /**
     * The tint color is resolved from the color resource at call time and applied before the image
     * is set.
     */
    private fun applyIcon(@DrawableRes res: Int, @ColorRes color: Int) {
        ImageViewCompat.setImageTintList(
            leadIcon,
            ColorStateList.valueOf(ContextCompat.getColor(leadIcon.context, color))
        )
        leadIcon.setImageResource(res)
    }

    /**
     * Any value that matches none of the cases, including STYLE_INFORMATION, gets the information
     * background and icon.
     */
    fun setStyle(style: Int) {
        when (style) {
            STYLE_IMPORTANT -> {
                setBackgroundResource(R.drawable.message_background_important)
                applyIcon(R.drawable.ic_error_filled, R.color.attention)
            }
            STYLE_ERROR -> {
                setBackgroundResource(R.drawable.message_background_error)
                applyIcon(R.drawable.ic_error_filled, R.color.warning)
            }
            // Only this style changes the text color and tints the action icon.
            STYLE_ERROR_SERIOUS -> {
                setBackgroundResource(R.drawable.message_background_serious_error)
                applyIcon(R.drawable.ic_error_filled, R.color.primary_background)
                text.setTextColor(ContextCompat.getColor(text.context, R.color.white))
                ImageViewCompat.setImageTintList(
                    actionIcon,
                    ColorStateList.valueOf(ContextCompat.getColor(actionIcon.context, R.color.primary_background))
                )
            }
            // Success sets only the image and makes no tint call.
            STYLE_SUCCESS -> {
                setBackgroundResource(R.drawable.message_background_success)
                leadIcon.setImageResource(R.drawable.ic_tick_circle)
            }
            else -> {
                setBackgroundResource(R.drawable.message_background_information)
                applyIcon(R.drawable.ic_info_filled, R.color.selection)
            }
        }
    }

    fun setMessageResId(@StringRes messageResId: Int) {
        this.text.text = context.getString(messageResId)
    }

    fun setMessage(message: String?) {
        this.text.text = message
    }

    /**
     * These are the values that setStyle and the constructor's attribute 1 compare against. The
     * numbers do not follow the order of declaration.
     */
    companion object {
        const val STYLE_INFORMATION = 0
        const val STYLE_IMPORTANT = 1
        const val STYLE_ERROR = 3
        const val STYLE_ERROR_SERIOUS = 4
        const val STYLE_SUCCESS = 2
    }
}
