/*
 * Builds chat bubble views and applies the SDK's built-in look to them. The create methods return
 * fresh views, and the two apply methods then configure a BubbleContentUIAdapter in place through
 * its setters. Those setters read drawables and colours from the adapter's own uiContext, and each
 * method returns the same instance so it can be chained after creation. Incoming and outgoing
 * setups share text size, timestamp style and paddings, but differ in avatar, alignment side and
 * which status parts are turned on.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import androidx.core.content.ContextCompat
import app.resources.ColorResources
import app.resources.FileIconResources
import app.resources.StyleResources
import com.welrolix.convesationui.structure.providers.IncomingElementUIProvider
import com.welrolix.convesationui.structure.providers.OutgoingElementUIProvider
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.toPx

object ChatBubbleFactory : IncomingElementUIProvider.IncomingBubbleFactory, OutgoingElementUIProvider.OutgoingFactory {

    /**
     * Incoming and outgoing bubbles use the same ChatBubbleView class; only the customization
     * applied afterwards tells them apart.
     */
    override fun createIncoming(context: Context): ChatBubbleView = ChatBubbleView(context)

    override fun createExtendedIncoming(context: Context): ExtendedBubbleContentAdapter = ExtendedBubbleContentView(context)

    override fun createOutgoing(context: Context): ChatBubbleView = ChatBubbleView(context)

    /**
     * Incoming setup keeps an avatar spaced off by toPx(10), anchors the bubble bottom-start,
     * shows the timestamp view and hides the status view.
     */
    internal fun applySDKIncomingCustomization(adapter: BubbleContentUIAdapter): BubbleContentUIAdapter {
        adapter.run {
            setTextStyle(TextStyleConfig(16, ContextCompat.getColor(uiContext, ColorResources.incoming_text)))
            setTimestampStyle(TimestampStyle("hh:mm aa", 10, Color.parseColor("#aeaeae")))
            setAvatar(ContextCompat.getDrawable(uiContext, FileIconResources.bot_avatar))
            setAvatarMargins(0, 0, toPx(10), 0)
            setBackground(ContextCompat.getDrawable(uiContext, FileIconResources.incoming_back))
            setBubblePadding(0, 0, 0, toPx(5))
            setMargins(toPx(16), 0, toPx(16), 0)
            setTextPadding(toPx(10), toPx(10), toPx(10), toPx(10))
            setStatusIconConfig(StyleResources.chat_textview_status_icon_style)
            setComponentAlignment(Gravity.BOTTOM or Gravity.START)
            enableTimestampView(true)
            enableStatusView(false)

            (adapter as? ExtendedBubbleContentAdapter)?.setTextBackground(null)
        }
        return adapter
    }

    /**
     * Outgoing setup drops the avatar, anchors the bubble bottom-end and turns on the status bar,
     * aligned to the end, instead of the separate timestamp and status toggles used for incoming.
     */
    internal fun applySDKOutgoingCustomization(adapter: BubbleContentUIAdapter): BubbleContentUIAdapter {
        adapter.run {
            setTextStyle(TextStyleConfig(16, ContextCompat.getColor(uiContext, ColorResources.outgoing_text)))
            setTimestampStyle(TimestampStyle("hh:mm aa", 10, Color.parseColor("#aeaeae")))
            setAvatar(null)
            setBackground(ContextCompat.getDrawable(uiContext, FileIconResources.outgoing_back))
            setBubblePadding(0, 0, 0, toPx(5))
            setTextPadding(toPx(10), toPx(10), toPx(10), toPx(10))
            setStatusIconConfig(StyleResources.chat_textview_status_icon_style)
            setStatusMargins(toPx(8), 0, 0, 0)
            setMargins(toPx(16), 0, toPx(16), 0)
            setComponentAlignment(Gravity.BOTTOM or Gravity.END)
            setStatusbarComponentsAlignment(Gravity.END)
            enableStatusbar(true)

            // Links take the same colour as the outgoing body text, so they do not stand out by
            // colour from the rest of the message.
            setLinkTextColor(ContextCompat.getColor(uiContext, ColorResources.outgoing_text))
        }
        return adapter
    }

    /**
     * Sets only text and timestamp style. The generic T hands the caller back the same subtype it
     * passed in, so chaining keeps the concrete adapter type.
     */
    private fun <T : BubbleContentAdapter> setDefaultStyle(adapter: T, textColor: Int): T {
        adapter.run {
            setTextStyle(TextStyleConfig(16, textColor))
            setTimestampStyle(TimestampStyle("hh:mm aa", 10, Color.parseColor("#aeaeae")))
        }
        return adapter
    }
}
