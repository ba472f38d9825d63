package com.welrolix.convesationui.structure.providers

/**
 * The UI parts that the live-agent chat handler styles, taken from the chat's UI provider.
 */
class BoldUIProvider internal constructor(private val chatUIProvider: ChatUIProvider) {

    val queueCmpUIProvider: QueueCmpUIProvider
        get() = chatUIProvider.queueCmpUIProvider
}
