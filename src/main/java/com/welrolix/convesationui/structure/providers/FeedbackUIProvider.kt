/*
 * Chooses the feedback view by display type: the factory's default create returns an
 * IconFeedbackView for type 0 and a TextFeedbackView for any other value. DefaultFeedbackFactory
 * is open and forwards to that default, so subclasses can override create and still fall back on
 * super.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.structure.feedback.FeedbackUIAdapter
import com.welrolix.convesationui.views.IconFeedbackView
import com.welrolix.convesationui.views.TextFeedbackView

class FeedbackUIProvider : ElementUIProvider<FeedbackUIProvider.FeedbackFactory, FeedbackUIAdapter, FeedbackElement>() {

    override var overrideFactory: FeedbackUIProvider.FeedbackFactory = FeedbackFactory.DefaultFeedbackFactory()

    interface FeedbackFactory {

        fun create(context: Context, feedbackDisplayType: Int) : FeedbackUIAdapter {
            // Any nonzero type, such as 1 or -1, yields TextFeedbackView.
            return when (feedbackDisplayType) {
                0 -> IconFeedbackView(context)
                else -> TextFeedbackView(context)
            }
        }

        open class DefaultFeedbackFactory: FeedbackFactory {

            override fun create(context: Context, feedbackDisplayType: Int): FeedbackUIAdapter {
                return super.create(context, feedbackDisplayType)
            }
        }
    }
}
