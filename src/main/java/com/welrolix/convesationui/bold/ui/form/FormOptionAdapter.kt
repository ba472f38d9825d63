/*
 * Backs a spinner-style selector for a FormField whose first row is a title showing the given
 * label, with each later row mapped to one option. getView fills the name and optional
 * availability text and caches the two text views in the row's tag. It then applies
 * FormConfiguration styling. getDropDownView gives the title row its own background and pads every
 * row.
 */
package com.welrolix.convesationui.bold.ui.form

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.content.ContextCompat
import app.chat.form.FormField
import app.chat.form.FormOption
import app.ui.R
import app.ui.viewbinding.FormOptionBinding
import com.welrolix.convesationui.bold.ui.FormConfiguration
import com.welrolix.sdkcore.utils.HtmlSpanHandler

class FormOptionAdapter(
    private val formField: FormField,
    private val label: CharSequence,
    private val formConfiguration: FormConfiguration?,
    val context: Context)
    : BaseAdapter() {

    /**
     * One extra row for the title, so three options give four rows and null options give just the
     * title.
     */
    override fun getCount(): Int = 1 + (formField.options?.size?: 0)

    /**
     * Positions are shifted by one past the title, so position 2 returns options[1].
     */
    override fun getItem(position: Int): FormOption? = if (position == 0) null else formField.options[position - 1]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is rebound rather than inflated again.
        val itemBinding = convertView?.run {
            FormOptionBinding.bind(convertView)
        }?: FormOptionBinding.inflate(LayoutInflater.from(context))

        // The holder is stored in the root tag so later rebinds of the same row reuse it.
        val viewHolder = itemBinding.root.tag as? OptionItemHolder ?: OptionItemHolder(itemBinding.optionName, itemBinding.optionAvailableLabel).apply {
            itemBinding.root.tag = this
        }

        val item = getItem(position)

        viewHolder.apply {
            with(itemBinding) {

                name?.run {
                    text = when {
                        // A null item at position 0 is the title row.
                        item == null && position == 0 -> label
                        item != null -> item.label ?: ""
                        else -> ""
                    }
                }

                availableLabel?.apply {
                    item?.run {
                        // The availability line shows only when it has text and the field enables
                        // availability display, and its text is parsed as HTML.
                        if (availableLabel?.isNotEmpty() == true && formField.isAvailabilityVisible) {
                            visibility = View.VISIBLE
                            setText(HtmlSpanHandler.getSpannedHtml(availableLabel))
                        } else
                            visibility = View.GONE
                    }?: run {
                        // The title row has no option, so it never shows an availability line.
                        visibility = View.GONE
                    }
                }
            }
        }

        // Styling runs after the text is set and reads the option to choose the availability
        // colour.
        applyConfiguration(viewHolder, item)
        return itemBinding.root
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // The title row gets the configured dropdown title background, or the incoming_back colour
        // by default.
        val dropDownView = if (position == 0) {
            super.getDropDownView(position, convertView, parent).apply {
                background = formConfiguration?.selectionDropdownTitleBackground
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.incoming_back))
            }
        }
        else super.getDropDownView(position, null, parent)

        formConfiguration?.apply {
            // The same padding is applied on all four sides of every dropdown row.
            dropDownView.setPadding(optionItemPadding, optionItemPadding, optionItemPadding, optionItemPadding)
        }

        return dropDownView
    }

    private fun applyConfiguration(optionItemHolder: OptionItemHolder, option: FormOption?) {

        formConfiguration?.let {

            val mainTextStyle = it.fieldMainTextStyle
            val subtextStyle = it.fieldSubTextStyle

            with (optionItemHolder) {

                name?.apply {
                    mainTextStyle.size?.also {
                        // The size is truncated to a whole number, so 14.7 becomes 14f.
                        textSize = it.toInt().toFloat()
                    }

                    mainTextStyle.font?.apply {
                        typeface = this
                    }

                    mainTextStyle.color?.also {
                        setTextColor(it.toInt())
                    }
                }

                availableLabel?.apply {
                    subtextStyle.size?.also {
                        textSize = it.toInt().toFloat()
                    }

                    subtextStyle.font?.apply {
                        typeface = this
                    }

                    option?.also {
                        if (it.isAvailable) {
                            // The colour follows the option's availability, and the title row,
                            // with no option, keeps its colour.
                            setTextColor(formConfiguration.availableForeground)
                        } else {
                            setTextColor(formConfiguration.unavailableForeground)
                        }
                    }
                }
            }
        }
    }
}
