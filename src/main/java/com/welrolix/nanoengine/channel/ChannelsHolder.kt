/*
 * Base class for models that carry a rechanneling channel list, which is parsed by
 * ChannelListDeserializer.
 */
package com.welrolix.nanoengine.channel

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.welrolix.nanoengine.model.deserializers.ChannelListDeserializer

open class ChannelsHolder {

    @SerializedName("rechanneling")
    @JsonAdapter(ChannelListDeserializer::class)
    var channels : List<Channel> = listOf()
}
