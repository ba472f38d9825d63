package co.uk.zaltevel.android

import android.content.Context
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.convesationui.views.u
import com.welrolix.nanoengine.model.configuration.i_2
import com.welrolix.nanoengine.model.configuration.k_2
import h.h.b.a

/**
 * Adapter for creating the incoming chat bubble configuration
 */
internal class IncomingBubbleStyler(
    private val context: Context,
    private val statusIconConfig: u?,
    private val timestampStyle: k_2?,
) : (BubbleContentUIAdapter) -> BubbleContentUIAdapter {

    /**
     * Changes the given adapter in place and returns the same instance. Null status and timestamp
     * configs are passed straight through.
     */
    override fun invoke(cmpStyle: BubbleContentUIAdapter): BubbleContentUIAdapter {
        val incomingBubbleStyle = cmpStyle
        incomingBubbleStyle.background = a.d(context, R.drawable.chat_bubble_incoming_background)
        // Only incoming bubbles get an avatar.
        incomingBubbleStyle.avatar = a.d(context, R.drawable.ic_chat_avatar_zaltevel)
        incomingBubbleStyle.statusIconConfig = statusIconConfig
        incomingBubbleStyle.timestampStyle = timestampStyle
        val textStyleConfig = i_2()
        textStyleConfig.color = a.c(context, R.color.primary_content)
        // Matches the text size of outgoing bubbles.
        textStyleConfig.size = 16
        incomingBubbleStyle.textStyle = textStyleConfig
        return incomingBubbleStyle
    }
}
