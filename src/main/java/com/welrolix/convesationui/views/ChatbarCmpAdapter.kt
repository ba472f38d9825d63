/*
 * Adds to the portable component adapter an elevation, a transcript image and agent and end
 * configuration hooks, whose defaults store nothing and do nothing.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable

interface ChatbarCmpAdapter: PortableCmpAdapter<ChatAgentData> {

    var cmpElevation: Float?
        get() = null
        set(value) {}

    var userTranscriptImage : Drawable?
        get() = null
        set(value) {}

    fun configAgentCmp(config: TextDrawableConfig) {}
    fun configEndCmp(config: TextDrawableConfig) {}
}
