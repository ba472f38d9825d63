package co.uk.zaltevel.android.parcels

import app.account.model.Channel

/**
 * One channel (e-mail, text message...) of a marketing preference section: its id, its label and
 * whether the user has opted in.
 */
class ChannelParcel(channel: Channel) {
    val id: Int = channel.id
    val label: String? = channel.label
    val isChecked: Boolean = channel.value
}
