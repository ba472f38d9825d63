/*
 * Contract for configuring a chat bubble's content: turning the status, timestamp and status bar
 * views on or off, alignments, text and timestamp styles, avatar, status icons, background,
 * margins and padding. Every member except uiContext and setTextStyle has an empty default body,
 * so implementers override only what their bubble supports, and the other calls do nothing.
 */
package com.welrolix.convesationui.views.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import com.welrolix.convesationui.views.StatusIconSet
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

interface BubbleContentUIAdapter {

    val uiContext: Context

    fun enableStatusView(enable: Boolean) {}

    fun enableTimestampView(enable: Boolean) {}

    fun enableStatusbar(enable: Boolean) {}

    fun setComponentAlignment(alignment: Int) {}

    fun setStatusbarComponentsAlignment(alignment: Int) {}

    fun setStatusbarAlignment(alignment: Int) {}

    /**
     * Both styles default to their empty configurations when omitted.
     */
    fun setDefaultStyle(
        styleConfig: TextStyleConfig = TextStyleConfig.empty(),
        timestampStyle: TimestampStyle = TimestampStyle.empty()
    ) {}

    /**
     * The only function implementers must provide; calling it with no argument passes
     * TextStyleConfig.empty().
     */
    fun setTextStyle(styleConfig: TextStyleConfig = TextStyleConfig.empty())

    fun setTimestampStyle(timestampStyle: TimestampStyle = TimestampStyle.empty()) {}

    fun setStatusViewTextStyle(statusStyle: TextStyleConfig = TextStyleConfig.empty()) {}

    fun setAvatar(avatar: Drawable?) {}

    /**
     * Overloaded: this one takes a style resource id, and the next takes a StatusIconSet that may
     * be null.
     */
    fun setStatusIconConfig(styleIdRes: Int) {}

    fun setStatusIconConfig(statusIcon: StatusIconSet?) {}

    fun setBackground(background: Drawable?) {}

    fun setTextMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {}

    fun setTextPadding(
            left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0
    ) {}

    fun setAvatarMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {}

    /**
     * Unlike the text, padding and avatar margin setters, this one and the status margins have no
     * default values, so callers must give all four sides.
     */
    fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {}

    fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {}

    fun setTextAlignment(hAlignment: Int, vAlignment: Int) {}

    fun setLinkTextColor(color: Int) {}

    fun setBubblePadding(left: Int, top: Int, right: Int, bottom: Int) {}
}
