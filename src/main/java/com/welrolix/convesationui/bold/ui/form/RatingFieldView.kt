/*
 * Renders a FormField as a horizontal row with a title and a rating bar. Taking focus hides the
 * soft keyboard. getData and validate read the bar's value as a whole number. Configuration
 * styling and listeners are applied on each attach, after the base class has created the binding.
 */
package com.welrolix.convesationui.bold.ui.form

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.chat.form.FormField
import app.ui.R
import app.ui.viewbinding.FormRatingBinding
import com.welrolix.convesationui.bold.ui.FormConfiguration
import com.welrolix.sdkcore.utils.hideKeyboard

class RatingFieldView constructor(context: Context, formField: FormField, formConfiguration: FormConfiguration?) :
    FormFieldView<FormRatingBinding>(context, formField, formConfiguration) {

    /**
     * Touching the row requests focus (see below), and gaining focus hides the keyboard left open
     * by a text field.
     */
    private val myFocusChangeListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, focus: Boolean) {
            if (focus) {
                hideKeyboard(context, this@RatingFieldView)
            }
        }
    }

    init {
        // Default parameters are used only when the caller has not set any.
        layoutParams ?: run {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }

        id = R.id.rating_field
        orientation = HORIZONTAL

        // Without focusability, requestFocus from the touch listener would not take focus and the
        // keyboard would stay open.
        isFocusable = true
        isFocusableInTouchMode = true

        layoutParams.apply {
            gravity = Gravity.CENTER_VERTICAL
        }

    }

    override fun onAttachedToWindow() {
        // super must run first, because it creates the binding that applyConfiguration reads.
        super.onAttachedToWindow()
        applyConfiguration()
        onFocusChangeListener = myFocusChangeListener
        // Set at each attach, as detach removes it. Returning false lets the touch continue to
        // normal handling after focus is requested.
        setOnTouchListener { _, _ ->
            requestFocus()
            false
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onFocusChangeListener = null
        setOnTouchListener(null)
    }

    private fun applyConfiguration() {
        with(binding) {

            // The label is written only when the title is still empty, so text already present in
            // the layout is kept.
            arrayOf(bcFormRatingTitle).find { item -> item.text.isEmpty() }?.apply {
                formField.label?.run {
                    takeIf { this.isNotEmpty() }?.let {
                        text = it
                    }
                }

                layoutParams.apply {
                    gravity = Gravity.CENTER_VERTICAL
                }
            }

            // The rating bar fills the height and sits at the vertical centre at the end of the
            // row.
            bcFormRating.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER_VERTICAL or Gravity.END
            }
        }

        formConfiguration?.run {

            // The configured background replaces the row's background, even when it is null.
            background = ratingFieldBackground

            with (binding) {

                fieldMainTextStyle.size?.also {
                    bcFormRatingTitle.textSize = it.toInt().toFloat()
                }
                fieldMainTextStyle.color?.also {
                    bcFormRatingTitle.setTextColor(it.toInt())
                }
                fieldMainTextStyle.font?.apply {
                    bcFormRatingTitle.typeface = this
                }
            }
        }
    }

    override fun getData(): String? {
        // The rating is truncated, so 3.5 stars gives 3.
        var ratingValue: Int?  = binding.bcFormRating.rating.toInt()
        // An optional field rated 0 returns null, while a required field returns "0" (validate
        // rejects a 0 rating).
        if (!formField.isRequired && ratingValue!! <= 0)
            ratingValue = null
        return if (ratingValue != null) ratingValue!!.toString() else null
    }

    override fun onError(errorType: String) {
        with(binding) {
            // The error is shown on the title text view.
            bcFormRatingTitle.error = requiredText
        }
    }

    override fun validate(): Boolean {
        // Only required fields fail, and only while the bar is exactly 0.
        if (formField.isRequired && binding.bcFormRating.rating == 0f) {
            onError("requiredField")
            return false
        }
        return true
    }

    override fun getViewBinding(): FormRatingBinding {
        // Inflates with this view as parent, adding the layout's views into this row.
        return FormRatingBinding.inflate(LayoutInflater.from(context), this)
    }
}
