/*
 * Builds a titled on/off option row whose description expands and collapses when the title is
 * tapped, and which can show an error state. The constructor inflates the layout, reads the title
 * and description from styleable attributes and captures the starting text colors. Selection state
 * and its change stream are handed to the inner OnOffToggleView. setErrorMessage changes the
 * selector background, the error text and the title color together.
 */
package co.uk.zaltevel.android.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.StyleableResourceIds
import rx.subjects.PublishSubject

class CollapsibleSmsOption : LinearLayout {

    private lateinit var titleView: TextView
    private lateinit var selector: OnOffToggleView
    private lateinit var descriptionView: TextView
    private lateinit var errorView: TextView
    private var defaultTextColor: Int = 0
    private var errorTextColor: Int = 0

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet, 0) {
        val layout = LayoutInflater.from(context).inflate(R.layout.layout_collapsible_sms_option, this, true)
        titleView = layout.findViewById(R.id.smsOptionName)
        selector = layout.findViewById(R.id.selector)
        descriptionView = layout.findViewById(R.id.smsDescription)
        errorView = layout.findViewById(R.id.errorMessage)

        // Both colors are captured once from the inflated layout. This lets setErrorMessage swap
        // the title between its own default color and the error view's color without looking up
        // color resources.
        defaultTextColor = titleView.textColors.defaultColor
        errorTextColor = errorView.textColors.defaultColor

        val typedArray = context.obtainStyledAttributes(attributeSet, StyleableResourceIds.firstAttrIds, 0, 0)
        // Attribute index 1 holds the title and index 0 the description. recycle must come after
        // both reads.
        titleView.text = typedArray.getString(1)
        descriptionView.text = typedArray.getString(0)
        typedArray.recycle()

        titleView.setOnClickListener { this.toggleDescription(it) }
    }

    private fun toggleDescription(view: View) {
        // Any state other than VISIBLE, including INVISIBLE, makes the description visible.
        when {
            descriptionView.visibility == View.VISIBLE -> descriptionView.visibility = View.GONE
            else -> descriptionView.visibility = View.VISIBLE
        }
    }

    fun getSelectedListener(): PublishSubject<Boolean> {
        return selector.getSelectionSubject()
    }

    fun getSelected(): Boolean? {
        return selector.getSelected()
    }

    /**
     * A null message clears the error. Any non-null text, even an empty one, shows the error
     * state.
     */
    fun setErrorMessage(message: CharSequence?) {
        if (message != null) {
            selector.updateBackground(true)
            errorView.text = message
            errorView.visibility = View.VISIBLE
            titleView.setTextColor(errorTextColor)
        } else {
            selector.updateBackground(false)
            errorView.visibility = View.GONE
            titleView.setTextColor(defaultTextColor)
        }
    }

    fun setSelectedState(isSelected: Boolean) {
        selector.setSelected(isSelected)
    }
}
