package com.welrolix.convesationui.bold.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import app.chat.form.FieldType
import chat.forms.ChatForm
import com.welrolix.convesationui.bold.ui.form.FormFieldView
import com.welrolix.convesationui.bold.ui.form.FormSelectionField
import com.welrolix.convesationui.bold.ui.form.FormTextField
import com.welrolix.convesationui.bold.ui.form.RatingFieldView

/**
 * Makes one view per field of the form (a list for selections, stars for ratings, a text field
 * for the rest), chains their focus to the next view, checks them and writes the filled values
 * back into the form's fields.
 */
internal class FormFieldsAdapter(private val formData: ChatForm, context: Context) {

    private var formConfiguration: FormConfiguration? = null

    private var selectionListener: SelectionListener? = null

    private val fieldViews: MutableList<FormFieldView<*>> = mutableListOf()

    fun setFrmConfiguration(configuration: FormConfiguration?) {
        formConfiguration = configuration
    }

    fun setOptionSelectionListener(listener: SelectionListener?) {
        selectionListener = listener
        fieldViews.forEach { (it as? FormSelectionField)?.selectionChangeListener = listener }
    }

    /**
     * The views are added to fieldsContainer in the fields' order. Focus moves from each field to
     * the next and from the last one to nextViewId; it is wired once the views are attached, as
     * the field views create their inner views then.
     */
    fun createFields(context: Context, fieldsContainer: ViewGroup, nextViewId: Int) {
        fieldViews.clear()

        formData.fields?.forEach { field ->
            val fieldView: FormFieldView<*> = when (field.type) {
                FieldType.Select -> FormSelectionField(context, field, formConfiguration).apply {
                    selectionChangeListener = selectionListener
                }
                FieldType.Rating -> RatingFieldView(context, field, formConfiguration)
                else -> FormTextField(context, field, formConfiguration)
            }
            // several fields of one kind must not share the id focus navigation looks for
            fieldView.id = View.generateViewId()
            fieldsContainer.addView(fieldView)
            fieldViews.add(fieldView)
        }

        val views = fieldViews.toList()
        fieldsContainer.post {
            views.forEachIndexed { index, view ->
                val nextId = views.getOrNull(index + 1)?.id ?: nextViewId
                view.nextFocusDownId = nextId
                view.nextFocusForwardId = nextId
                (view as? FormTextField)?.setImeOptions(
                    if (index == views.lastIndex) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT)
            }
        }
    }

    /**
     * Every field is checked, so each invalid one shows its error. When all pass, their values are
     * written into the form.
     */
    fun validate(): Boolean =
        fieldViews.map { it.validate() }.all { it }.also { valid ->
            if (valid) saveFilledValues()
        }

    /**
     * Keeps what the user entered so far in the form's fields, e.g. before the form is rebuilt.
     */
    fun saveFilledValues() {
        fieldViews.forEach { view ->
            view.getData()?.let { view.formField.value = it }
        }
    }
}
