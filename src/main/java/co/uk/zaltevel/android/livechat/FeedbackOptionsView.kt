/*
 * Customises the chat library's feedback view. At construction the fb_label text gets a fixed
 * colour and 16sp size. setOptions then styles one option view per key and wires clicks only for
 * options that carry a drawable.
 */
package co.uk.zaltevel.android.livechat

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import co.uk.zaltevel.android.R
import androidx.core.content.ContextCompat
import com.welrolix.convesationui.structure.feedback.FeedbackOption

/* Live Chat Feedback*/
class FeedbackOptionsView @JvmOverloads constructor(context: Context, set: AttributeSet? = null, defStyle: Int = 0) :
    com.welrolix.convesationui.views.FeedbackOptionsView(context, set, defStyle) {

    /**
     * findViewById returns null when the id is absent, so every use goes through ?. and a missing
     * label is skipped.
     */
    private val labelView: TextView? = findViewById(R.id.fb_label)

    init {
        labelView?.apply {
            setTextColor(ContextCompat.getColor(context, R.color.primary_content))
            textSize = 16f
        }
    }

    override fun setLabel(label: String) {
        labelView?.text = label
    }

    override fun setOptions(feedbackOption: List<Pair<String, FeedbackOption>>) {
        clear()

        feedbackOption.forEach { entry ->
            getOptionView(entry.first)?.apply {

                // Only the exact key "positive" gets the positive selector; every other key falls
                // through to the negative background.
                setBackgroundResource(if (entry.first == "positive") R.drawable.chat_feedback_positive_selector else
                    R.drawable.chat_feedback_negative_selector)
                if (entry.second.drawable == null)
                    // This skips only the current entry. Its background is already set, but it
                    // gets no tag and no click listener.
                    return@forEach

                tag = entry.second
                setOnClickListener(clickListener)
            }
        }
    }
}
