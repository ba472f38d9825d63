/*
 * Gathers each option's non-null getNRchannel() result into a new ChannelsHolder.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.nanoengine.channel.ChannelsHolder

internal fun List<StatementOption>.getChannels(): ChannelsHolder = ChannelsHolder().also {channelsHolder ->
    channelsHolder.channels = mapNotNull { it.getNRchannel() }
}
