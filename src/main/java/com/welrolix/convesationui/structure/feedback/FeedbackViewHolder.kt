/*
 * Binds a FeedbackElement to a FeedbackUIAdapter view. It builds positive and negative options
 * from the controller's feedback configuration and sets the label. Then it either shows a stored
 * choice, clears the view, or installs a selection listener. The listener is cached in
 * feedbackListener until clear() resets it. FeedbackSelectionListener writes the pick into the
 * element, so a later bind shows the stored choice instead of arming the listener again.
 */
package com.welrolix.convesationui.structure.feedback

import androidx.core.content.ContextCompat
import app.chat.action.ChatAction
import app.resources.FileIconResources
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bot.FeedbackManager
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.viewholder.base.ElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.defaultsTo

class FeedbackViewHolder constructor(var feedbackUIAdapter: FeedbackUIAdapter?, controller: UIElementController)
    : ElementViewHolder(feedbackUIAdapter?.view, controller) {

    var feedbackListener : FeedbackListener? = null

    /**
     * Pairs are keyed by the element's positive and negative values, positive first; icons load
     * only when itemView has a context, otherwise the drawable stays null.
     */
    private fun getFeedbackOptions(feedbackElement: FeedbackElement) : List<Pair<String, FeedbackOption>> {

        val feedbackConfiguration = controller.feedbackConfiguration

        val options = listOf(
            feedbackElement.positiveValue to FeedbackOption(feedbackElement.positiveValue,
                defaultsTo(feedbackConfiguration.positiveButtonText, itemView.context, "R.string.instant_feedback_yes"),
                itemView.context?.let {
                    ContextCompat.getDrawable(
                        it,
                        FileIconResources.fb_pos_icon_selector
                    )
                }),
            feedbackElement.negativeValue to FeedbackOption(feedbackElement.negativeValue,
                defaultsTo(feedbackConfiguration.negativeButtonText, itemView.context, "R.string.instant_feedback_no"),
                itemView.context?.let { ContextCompat.getDrawable(
                    it,
                    FileIconResources.fb_neg_icon_selector
                ) })
        )
        return options
    }

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {

        // Elements of any other type are ignored and the view is left as it was.
        val feedbackElement = element as? FeedbackElement

        if (feedbackElement != null) {
            feedbackUIAdapter?.apply {
                setOptions(getFeedbackOptions(feedbackElement))
                setLabel(defaultsTo(controller.feedbackConfiguration.customiseText, itemView.context,
                    "R.string.instant_feedback_label"))

                // A stored selection wins: the view is shown as answered and no listener is set.
                if (feedbackElement.selectedType != null) {
                    feedbackElement.statementResponse.articleId
                    feedbackElement.selectedType
                    setFeedback(feedbackElement.selectedType!!)
                } else {
                    // Unanswered feedback above the last unremovable position is cleared instead
                    // of made clickable. For example, position 2 with lastUnremovablePosition 5
                    // clears, while position 5 with 5, or any position with 0, gets the listener.
                    if ((position < lastUnremovablePosition) and (lastUnremovablePosition > 0)) {
                        this@FeedbackViewHolder.clear()
                    } else {
                        // Inside apply, this is the adapter, so the listener updates the same
                        // view; it is created once and reused until clear() nulls it.
                        if (feedbackListener == null)
                            feedbackListener = FeedbackSelectionListener(feedbackElement, this, controller)

                        setListener(feedbackListener!!)
                    }
                }
            }
        }
    }

    /**
     * Drops the cached listener too, so the next bind creates one for its element.
     */
    override fun clear() {
        feedbackUIAdapter?.clear()
        feedbackListener = null
    }

    /**
     * Open, with protected fields, so subclasses can override onFeedback and reach the element,
     * adapter and event listener.
     */
    open class FeedbackSelectionListener(
        protected var feedbackElement: FeedbackElement,
        protected val feedbackUIAdapter: FeedbackUIAdapter?,
        protected val controller: EventListener?

    ) : FeedbackListener {

        /**
         * A null option does nothing. Otherwise selectedType is set first so a rebind shows the
         * answer, the view is marked, and a "feedback" ChatAction built from the option, statement
         * response and scope goes out as a "user_action" event.
         */
        override fun onFeedback(feedback: FeedbackOption?) {

            feedback?.apply {
                feedbackElement.selectedType = value
                value
                feedbackElement.statementResponse.articleId
                feedbackUIAdapter?.setFeedback(value)
                controller?.handleEvent("user_action", ChatAction("feedback", FeedbackManager.feedbackSelectionEventOption(feedback, feedbackElement.statementResponse), feedbackElement.scope))
            }
        }
    }
}
