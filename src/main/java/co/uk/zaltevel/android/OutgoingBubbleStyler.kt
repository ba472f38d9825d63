package co.uk.zaltevel.android

import android.content.Context
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.convesationui.views.u
import com.welrolix.nanoengine.model.configuration.i_2
import com.welrolix.nanoengine.model.configuration.k_2
import h.h.b.a

/**
 * Adapter for creating the outgoing chat bubble configuration
 */
internal class OutgoingBubbleStyler(
    private val context: Context,
    private val statusIconConfig: u?,
    private val timestampStyle: k_2?,
) : (BubbleContentUIAdapter) -> BubbleContentUIAdapter {

    /**
     * Changes the given adapter in place and returns the same instance. Unlike incoming bubbles,
     * no avatar is set.
     */
    override fun invoke(cmpStyle: BubbleContentUIAdapter): BubbleContentUIAdapter {
        val privateStyle = cmpStyle
        privateStyle.background = a.d(context, R.drawable.chat_bubble_outgoing_background)
        privateStyle.statusIconConfig = statusIconConfig
        privateStyle.timestampStyle = timestampStyle
        val textStyleConfig = i_2()
        // The text uses the primary_background colour, where incoming bubbles use primary_content.
        textStyleConfig.color = a.c(context, R.color.primary_background)
        textStyleConfig.size = 16
        privateStyle.textStyle = textStyleConfig
        return privateStyle
    }
}
