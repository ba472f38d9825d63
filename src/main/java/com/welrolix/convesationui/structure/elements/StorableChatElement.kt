package com.welrolix.convesationui.structure.elements

import com.welrolix.sdkcore.model.NotificationScope

/**
 * Base interface mark [ChatElement] as a Storable element.
 */
interface StorableChatElement {

    val id: String
    val type: Int
    val text: String
        get() = ""
    fun getTimestamp(): Long
    val scope: NotificationScope
    /**
     * Defaults to -1 when an implementation keeps no status.
     */
    fun getStatus(): Int = -1

    /**
     * An element that is not storage-ready stays removable, as ChatElement.isRemovable shows.
     */
    val storageKey: ByteArray

    /**
     * Represents a flag to determine if the Child implementation
     * is fully implemented for Storable usage.
     *
     * Should equal to 'true' when fully ready.
     */
    fun isStorageReady(): Boolean = true
}
