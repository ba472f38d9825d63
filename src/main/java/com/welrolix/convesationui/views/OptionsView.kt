/*
 * Fills a container with one inflated view per statement option and reports taps through the
 * listener held in an OptionsProperties. setOptions must run first: it records the option list and
 * layout, then calls addOptionView for each entry, which styles the view and tags it with its
 * index. onOptionClicked later turns that tag back into the option, so the options list is the
 * state shared between building and clicking.
 */
package com.welrolix.convesationui.views

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.welrolix.convesationui.views.carousel.setTextProperties
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.sdkcore.utils.children
import com.welrolix.sdkcore.utils.findOptionalIncSelf
import com.welrolix.sdkcore.utils.inflate

open class OptionsView constructor(){
    open fun isEmpty(): Boolean = options.isEmpty()

    open fun getHeight() = 0

    protected var options: List<StatementOption> = listOf()

    protected var optionLayout =  -1

    open fun setOptions(layout: ViewGroup, optionsList: List<StatementOption>?, @LayoutRes optionLayoutRes: Int, @IdRes optionTextResId: Int, optionsProperties: OptionsProperties
    ) {

        optionLayout = optionLayoutRes

        layout.removeAllViews()
        // A copy is kept, so later changes to the caller's list do not shift the indices stored in
        // view tags; a null list counts as empty.
        options = optionsList?.toList() ?: listOf()

        options.forEachIndexed { index, quickOption ->
            addOptionView(layout, optionLayout, index, quickOption.text ?: "", optionTextResId, optionsProperties)
        }

        layout.apply {
            // Stops touches from being split across children, so two options cannot be pressed at
            // once.
            isMotionEventSplittingEnabled = false
            forceLayout()
            requestLayout()
        }
    }

    protected open fun addOptionView(layout: ViewGroup, @LayoutRes optionLayout: Int, index: Int, text: String, @IdRes textResId: Int, optionsProperties: OptionsProperties
    ) {
        layout.inflate(optionLayout, layout, true).children().lastOrNull()?.run {
            // onOptionClicked reads this index tag; with three options the tags are 0, 1 and 2.
            tag = index

            findOptionalIncSelf<TextView>(textResId)?.apply {
                val style = optionsProperties
                this@apply.setTextProperties(style.optionsHorizontalAlignment, style.optionsVerticalAlignment, style.optionsTextSize, style.optionsTextColor, style.optionsFont)
                style.optionsLineCount?.apply { setLines(this) }

                fun applyPadding() {
                    // Padding is applied only when there are exactly four values, in left, top,
                    // right, bottom order; any other length is ignored.
                    style.optionsPadding?.apply { if (this.size == 4) setPadding(this[0], this[1], this[2], this[3]) }
                }

                // An option without text gets only padding, with no background and no click
                // listener.
                if (text.isEmpty()){
                    applyPadding()
                } else {

                    this.text = text

                    style.optionsBackground?.apply {
                        // A new drawable from the constant state keeps each option's background
                        // state separate; when there is no constant state, the shared instance is
                        // used.
                        setBackground(this.constantState?.newDrawable() ?: this)
                    }

                    applyPadding()

                    // The listener is attached only when one is set, and the non-null assertion in
                    // onOptionClicked relies on that.
                    if (style.optionsListener != null) setOnClickListener { onOptionClicked(this@run, optionsProperties) }
                }
            }
        }
    }

    protected open fun onOptionClicked(optionView: View, optionsProperties: OptionsProperties) {
        (optionView.tag as? Int ?: -1).apply {
            // A tag of 1 calls onSelected(options[1], 1); views without an Int tag map to -1 and
            // are ignored.
            if (this != -1) optionsProperties.optionsListener!!.onSelected(options[this], this)
        }
    }

    open fun clear() {
        options = listOf()
    }

}
