/*
 * Text variant of FeedbackOptionsView. It shows the label and writes the text of each option onto
 * a background selector chosen by type. XML attributes of FeedbackBaseView can style fbYes. A
 * selected option's text turns white until setOptions sets it back to incoming_text.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.welrolix.convesationui.structure.feedback.FeedbackOption
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.sdkcore.utils.getDp
import sdk.conversation.ui.R

class TextFeedbackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FeedbackOptionsView(context, attrs, defStyleAttr) {

    init {
        binding.fbLabel.visibility = View.VISIBLE
        // Attributes are read only when an AttributeSet is given, as when the view is inflated
        // from XML.
        attrs?.run { applyAttributes(context, attrs) }
    }

    fun applyAttributes(context: Context, attrs: AttributeSet?) {
        val styledAttrs = context.obtainStyledAttributes(
                attrs, R.styleable.FeedbackBaseView,
                0, 0)
        try {
            // Only fbYes is styled. A missing textSize stays -1, and otherwise the pixel size goes
            // through getDp. A missing textColor passes -666 as given. The typeface is loaded from
            // assets under fonts/, and any exception, such as a missing font file, drops the whole
            // style.
            binding.fbYes.setStyleConfig(
                    TextStyleConfig(
                            styledAttrs.getDimensionPixelSize(R.styleable.FeedbackBaseView_android_textSize, -1).let { if (it != -1) getDp(it) else it },
                            styledAttrs.getInt(R.styleable.FeedbackBaseView_android_textColor, -666),
                            styledAttrs.getString(R.styleable.FeedbackBaseView_android_typeface)?.let { fontFamily ->
                                Typeface.createFromAsset(this.context.assets, "fonts/$fontFamily")
                            }))

        } catch (e: Exception) {
            // invalid style attributes are ignored
        } finally {
            // Released in finally whether or not styling failed.
            styledAttrs.recycle()
        }
    }

    override fun onSelected(type: String) {
        super.onSelected(type)
        // A type with no view changes no color.
        getOptionView(type)?.setTextColor(Color.WHITE)
    }

    override fun setOptions(feedbackOption: List<Pair<String, FeedbackOption>>) {
        clear()
        feedbackOption.forEach { pair ->
            val type = pair.first
            val option = pair.second

            getOptionView(type)?.let { optionView ->
                val res = when (pair.first) {
                    "positive" -> R.drawable.fb_pos_text_back_selector
                    else -> R.drawable.fb_neg_text_back_selector
                }

                optionView.setBackgroundResource(res)
                // Undoes the white text that an earlier selection may have left.
                optionView.setTextColor(ContextCompat.getColor(optionView.context, R.color.incoming_text))
                optionView.text = option.text

                // TextView turns null text into an empty string, so a missing option text also
                // falls back to the localized description.
                optionView.contentDescription = (optionView.text?.takeIf { it.isNotEmpty() }
                        ?: if (type == "positive") optionView.context.getString(R.string.feedback_yes_cd)
                        else optionView.context.getString(R.string.feedback_no_cd))

                optionView.tag = option
                optionView.setOnClickListener(clickListener)
            }
        }
    }

    override fun setLabel(label: String) {
        binding.fbLabel.text = label
    }
}
