/*
 * Shows a yes/no pair of feedback options in a horizontal LinearLayout and reports a clicked
 * option to a weakly held FeedbackListener. Subclasses fill the two views in setOptions, giving
 * each a FeedbackOption tag and the shared clickListener. setFeedback marks the choice and
 * disables the view, and clear() undoes that. Because clear() also empties the listener reference,
 * setListener has to follow any clear() or setOptions call that uses it.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.welrolix.convesationui.structure.feedback.FeedbackListener
import com.welrolix.convesationui.structure.feedback.FeedbackOption
import com.welrolix.convesationui.structure.feedback.FeedbackUIAdapter
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.weakRef
import app.ui.viewbinding.InstantFeedbackBinding
import java.lang.ref.WeakReference

open class FeedbackOptionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), FeedbackUIAdapter {

    var binding: InstantFeedbackBinding
    /**
     * Held weakly, so this view does not keep the listener alive. clear() empties the reference.
     */
    var listener: WeakReference<FeedbackListener>? = null
    val clickListener: OnClickListener

    /**
     * End margin kept between fbYes and fbNo while both are shown.
     */
    var optionsSpace = 0

    init {
        binding = InstantFeedbackBinding.inflate(LayoutInflater.from(context), this)
        optionsSpace = toPx(5)

        // Defaults are filled in only when no params exist yet. onAttachedToWindow sets the
        // margins again once the view is attached.
        if (layoutParams == null) {
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        orientation = HORIZONTAL
        (layoutParams as LayoutParams).gravity = Gravity.END
        weightSum = 1f
        isFocusable = true
        isFocusableInTouchMode = false
        isClickable = true

        clickListener = object : OnClickListener {
            override fun onClick(view: View?) {
                // setFeedback disables the view, so a choice already shown cannot be reported
                // again until clear(). Views without a FeedbackOption tag report nothing.
                if (!isEnabled) {
                    return
                }

                (view?.tag as? FeedbackOption)?.let { option ->
                    listener?.get()?.onFeedback(option)
                }
            }
        }
    }

    /**
     * Selection is set before disabling. A value other than "negative" or "positive" leaves both
     * options visible and unselected, but the view is still disabled.
     */
    override fun setFeedback(feedback: String) {
        onSelected(feedback)
        isEnabled = false

        when (feedback) {
            "negative" -> {
                binding.fbNo.visibility = VISIBLE
                binding.fbYes.visibility = GONE
            }

            "positive" -> {
                // fbNo is hidden here, so the end margin of fbYes is dropped to 0 to leave no gap.
                binding.fbYes.visibility = VISIBLE
                (binding.fbYes.layoutParams as MarginLayoutParams).setMargins(0, 0, 0, 0)
                binding.fbNo.visibility = GONE
            }
        }
    }

    /**
     * Restores the state that setFeedback changed: enabled, both options visible and unselected,
     * and the fbYes end margin back to optionsSpace.
     */
    override fun clear() {
        isEnabled = true
        listener?.clear()

        binding.fbYes.visibility = VISIBLE
        (binding.fbYes.layoutParams as MarginLayoutParams).setMargins(0, 0, optionsSpace, 0)
        binding.fbNo.visibility = VISIBLE

        binding.fbYes.isSelected = false
        binding.fbNo.isSelected = false
    }

    /**
     * Any other type clears the selection on both options.
     */
    open fun onSelected(type: String) {
        binding.fbYes.isSelected = type == "positive"
        binding.fbNo.isSelected = type == "negative"
    }

    protected fun getOptionView(type: String): TextView? {
        return when (type) {
            "positive" -> binding.fbYes
            "negative" -> binding.fbNo
            else -> null
        }
    }

    override fun setLabel(label: String) {
    }

    override fun setStyleConfig(styleConfig: TextStyleConfig) {
    }

    override fun setListener(listener: FeedbackListener) {
        this.listener = weakRef(listener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (layoutParams as? MarginLayoutParams)?.setMargins(0, toPx(5), toPx(20), 0)
    }
}
