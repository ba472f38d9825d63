package com.welrolix.convesationui.structure.elements

import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.RemovalNotification
import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.IdAndTimeGenerator

internal class StickyRemovableElement : RemovableElement, StickyElement {

    constructor(removalNotifications: List<String>, content: String, scope: NotificationScope,
                timestamp: Long = IdAndTimeGenerator.generateTimestamp()) : super(ArrayList(removalNotifications), content, scope, timestamp)

    /**
     * Text, scope and timestamp are taken from the search result to build the RemovalNotification.
     */
    constructor(removalNotifications: List<String>,
                statement: SearchResult) : super(RemovalNotification(ArrayList(removalNotifications), statement.text, statement.scope, statement.timestamp))


    override fun getStickyNotifications(): List<String> {
        return super<StickyElement>.getStickyNotifications()
    }

    /**
     * The sticky ids are appended to a copy of the list returned by the base class, giving removal ids first
     * and then sticky ids.
     */
    override fun notifications(): ArrayList<String> {
        val removableNotification = ArrayList(super<RemovableElement>.notifications())
        removableNotification.addAll(getStickyNotifications())
        return removableNotification
    }
}
