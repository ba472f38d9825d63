/*
 * Abstract channel rule that decides enablement from an optional int-to-boolean map and exposes
 * text.
 */
package com.welrolix.nanoengine.rules

abstract class ChannelRule {

    abstract fun isEnabled(channelRules : Map<Int,Boolean>?): Boolean

    abstract val text: String
}
