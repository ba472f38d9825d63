/*
 * Chooses the feedback view that the chat UI shows, based on the display type the SDK passes in.
 */
package co.uk.zaltevel.android

import android.content.Context
import co.uk.zaltevel.android.livechat.FeedbackOptionsView
import com.welrolix.convesationui.structure.feedback.FeedbackUIAdapter
import com.welrolix.convesationui.structure.providers.FeedbackUIProvider
import com.welrolix.convesationui.views.TextFeedbackView

internal class FeedbackFactoryImpl : FeedbackUIProvider.FeedbackFactory {
    override fun create(context: Context, feedbackDisplayType: Int): FeedbackUIAdapter {
        // Only type 0 gets FeedbackOptionsView; every other value, negative ones included, gets
        // TextFeedbackView.
        return if (feedbackDisplayType == 0) FeedbackOptionsView(context) else TextFeedbackView(context)
    }
}
