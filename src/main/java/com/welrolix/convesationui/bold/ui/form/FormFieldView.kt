/*
 * Base for form field widgets: a LinearLayout that carries a FormField plus an optional
 * FormConfiguration and creates its view binding on first attach. Subclasses supply getViewBinding
 * and the FormComponent methods and read binding only once the view is attached.
 */
package com.welrolix.convesationui.bold.ui.form

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.chat.form.FormField
import androidx.viewbinding.ViewBinding
import com.welrolix.convesationui.bold.ui.FormComponent
import com.welrolix.convesationui.bold.ui.FormConfiguration

abstract class FormFieldView<Binding: ViewBinding> @JvmOverloads constructor(context: Context, var formField: FormField, val formConfiguration: FormConfiguration?, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle), FormComponent {

    // The field's label, prefixed with "* " when the field is required
    protected val fieldLabel: String
        get() = formField.label?.let { label ->
            when {
                formField.isRequired -> "* $label"
                else -> label
            }
        } ?: ""

    /**
     * Unset until onAttachedToWindow, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var binding: Binding

    var requiredText: String = "Field is mandatory"

    var isValid: Boolean = true

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The guard makes a view that is detached and attached again keep its first binding
        // instead of inflating a second one.
        if (!::binding.isInitialized) binding = getViewBinding()
    }

    abstract fun getViewBinding(): Binding

}
