/*
 * Extends OptionsView by remembering the ViewGroup its options were placed in. That lets it report
 * the height of that group and remove the options on clear(), or after a click when they are not
 * persistent.
 */
package com.welrolix.convesationui.views

import android.view.View
import android.view.ViewGroup
import com.welrolix.nanoengine.model.conversation.statement.StatementOption

class OptionsContainerView : OptionsView() {

    /**
     * Keeps its last value, because the five-argument setOptions does not reset it.
     */
    private var isPersistent = true

    /**
     * Measured height of the last layout given to setOptions, or 0 before any.
     */
    override fun getHeight(): Int = containerView?.measuredHeight ?: 0

    private var containerView: ViewGroup? = null

    override fun clear() {
        super.clear()
        containerView?.removeAllViews()
    }

    /**
     * Non-persistent options are removed from the container once super has handled the click.
     */
    override fun onOptionClicked(optionView: View, optionsProperties: OptionsProperties) {
        super.onOptionClicked(optionView, optionsProperties)
        (if (isPersistent) null else containerView)?.removeAllViews()
    }

    override fun setOptions(layout: ViewGroup, optionsList: List<StatementOption>?, optionLayoutRes: Int, optionTextResId: Int, optionsProperties: OptionsProperties) {
        super.setOptions(layout, optionsList, optionLayoutRes, optionTextResId, optionsProperties)
        containerView = layout
    }

    fun setOptions(layout: ViewGroup, optionsList: List<StatementOption>?, isPersistent: Boolean = true, optionLayoutRes: Int, optionTextResId: Int, optionsProperties: OptionsProperties) {
        this.isPersistent = isPersistent
        setOptions(layout, optionsList, optionLayoutRes, optionTextResId, optionsProperties)
    }
}
