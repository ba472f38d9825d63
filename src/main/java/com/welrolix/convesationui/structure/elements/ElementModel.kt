package com.welrolix.convesationui.structure.elements

import com.welrolix.sdkcore.model.NotificationScope

/**
 * Base ElementModel interface. Should be implemented by all models.
 *
 * Holds all the properties that are common and used in all implementations.
 */
interface ElementModel {

    /**
     * Content of the element message
     */
    val elemContent: String

    /**
     * Assigned Scope
     */
    val elemScope: NotificationScope?

    /**
     * Timestamp of the element message
     */
    val elemTimestamp: Long

    /**
     * Element type
     */
    val elemType: Int
        get() = -1
}
