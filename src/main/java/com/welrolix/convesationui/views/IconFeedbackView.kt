/*
 * Icon-only variant of FeedbackOptionsView. The label is hidden, and each option shows its
 * FeedbackOption drawable over a background selector chosen by type. A content description is set
 * so the icon can still be read aloud.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.welrolix.convesationui.structure.feedback.FeedbackOption
import com.welrolix.sdkcore.utils.toPx
import sdk.conversation.ui.R

class IconFeedbackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FeedbackOptionsView(context, attrs, defStyleAttr) {

    init {
        // INVISIBLE keeps the space of the label in the layout. The toPx(10) margin set next lasts
        // only until clear() resets it to optionsSpace, and setOptions calls clear() first.
        binding.fbLabel.visibility = View.INVISIBLE
        (binding.fbYes.layoutParams as MarginLayoutParams).setMargins(0, 0, toPx(10), 0)
    }

    override fun setOptions(feedbackOption: List<Pair<String, FeedbackOption>>) {
        clear()
        // Pairs are applied in order, so a repeated type overwrites the earlier one. getOptionView
        // skips any type other than "positive" or "negative".
        feedbackOption.forEach { pair ->

            val type = pair.first
            val option = pair.second

            getOptionView(type)?.let { optionView ->
                val res = when (type) {
                    "positive" -> R.drawable.fb_pos_icon_back_selector
                    else -> R.drawable.fb_neg_icon_back_selector
                }

                optionView.setBackgroundResource(res)

                // Only an option with a drawable gets the tag and clickListener, so clicking an
                // option without one reports nothing.
                option.drawable?.let { optionDrawable ->
                    optionView.setCompoundDrawablesWithIntrinsicBounds(optionDrawable, null, null, null)
                    optionView.tag = option
                    optionView.setOnClickListener(clickListener)
                }

                // Missing or empty option text falls back to the localized yes or no description.
                optionView.contentDescription = (option.text?.takeIf { it.isNotEmpty() }
                        ?: if (type == "positive") optionView.context.getString(R.string.feedback_yes_cd)
                        else optionView.context.getString(R.string.feedback_no_cd))
            }
        }
    }

    override fun setLabel(label: String) {
    }
}
