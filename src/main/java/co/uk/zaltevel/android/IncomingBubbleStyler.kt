package co.uk.zaltevel.android

import android.content.Context
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import androidx.core.content.ContextCompat
import com.welrolix.convesationui.views.StatusIconSet
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

/**
 * Adapter for creating the incoming chat bubble configuration
 */
internal class IncomingBubbleStyler(
    private val context: Context,
    private val statusIconConfig: StatusIconSet?,
    private val timestampStyle: TimestampStyle?,
) : (BubbleContentUIAdapter) -> BubbleContentUIAdapter {

    /**
     * Changes the given adapter in place and returns the same instance. A null status config is
     * passed straight through, a null timestamp style as the empty one.
     */
    override fun invoke(cmpStyle: BubbleContentUIAdapter): BubbleContentUIAdapter {
        val incomingBubbleStyle = cmpStyle
        incomingBubbleStyle.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_bubble_incoming_background))
        // Only incoming bubbles get an avatar.
        incomingBubbleStyle.setAvatar(ContextCompat.getDrawable(context, R.drawable.ic_chat_avatar_zaltevel))
        incomingBubbleStyle.setStatusIconConfig(statusIconConfig)
        incomingBubbleStyle.setTimestampStyle(timestampStyle ?: TimestampStyle.empty())
        val textStyleConfig = TextStyleConfig()
        textStyleConfig.color = ContextCompat.getColor(context, R.color.primary_content)
        // Matches the text size of outgoing bubbles.
        textStyleConfig.size = 16
        incomingBubbleStyle.setTextStyle(textStyleConfig)
        return incomingBubbleStyle
    }
}
