package co.uk.zaltevel.android.parcels

import app.account.model.Section

/**
 * A marketing preference section as the preferences screen shows it: its channels in the order the
 * server lists them.
 */
class SectionParcel(section: Section) {
    val channels: List<ChannelParcel> = section.channels.orEmpty().map { ChannelParcel(it) }
}
