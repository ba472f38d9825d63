/*
 * Styles outgoing chat bubbles with background, status icons, timestamp and size-16 text, changing
 * the passed adapter in place and returning it. Unlike the incoming styler, it sets no avatar.
 */
package co.uk.zaltevel.android

import android.content.Context
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import androidx.core.content.ContextCompat
import com.welrolix.convesationui.views.StatusIconSet
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

/**
 * Adapter for creating the outgoing chat bubble configuration
 */
internal class OutgoingBubbleStyler(
    private val context: Context,
    private val statusIconConfig: StatusIconSet?,
    private val timestampStyle: TimestampStyle?,
) : (BubbleContentUIAdapter) -> BubbleContentUIAdapter {

    override fun invoke(cmpStyle: BubbleContentUIAdapter): BubbleContentUIAdapter {
        val privateStyle = cmpStyle
        privateStyle.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_bubble_outgoing_background))
        privateStyle.setStatusIconConfig(statusIconConfig)
        // Only the timestamp gets a fallback to the empty style. The status config is handed over
        // even when null.
        privateStyle.setTimestampStyle(timestampStyle ?: TimestampStyle.empty())
        val textStyleConfig = TextStyleConfig()
        // Outgoing text takes the primary_background colour, while incoming text uses
        // primary_content.
        textStyleConfig.color = ContextCompat.getColor(context, R.color.primary_background)
        textStyleConfig.size = 16
        privateStyle.setTextStyle(textStyleConfig)
        return privateStyle
    }
}
