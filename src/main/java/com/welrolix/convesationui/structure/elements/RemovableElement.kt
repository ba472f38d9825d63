/*
 * Shows a system message built from a RemovalNotification that becomes removable once it is
 * notified. notifications() hands out the ids stored in that notification. When onNotify runs, the
 * element flags itself removable, sends a "removables_update" event carrying its own eId through
 * the dispatcher and unregisters itself, so it reacts only once. setRemovable sets the same flag
 * directly, and isStorageReady always returns false.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.model.RemovalNotification
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.IdAndTimeGenerator
import com.welrolix.sdkcore.utils.NotificationEvent

internal open class RemovableElement : NotifiableElement {

    /**
     * Starts false; only onNotify and setRemovable turn it on, and nothing here turns it back off.
     */
    private var canRemove: Boolean = false

    private val removableStatement: RemovalNotification?
        get() = this.chatStatement as? RemovalNotification

    private var removalNotifications: ArrayList<String>
        get() {
            return removableStatement?.notifications ?: arrayListOf()
        }
        set(value) {
            // Reassigns this property itself, not the statement's notifications
            if (removableStatement != null) {
                removalNotifications = value
            }
        }

    constructor(removalNotifications: ArrayList<String>, content: String, scope: NotificationScope,
                timestamp: Long = IdAndTimeGenerator.generateTimestamp()) :
            this(RemovalNotification(removalNotifications, content, scope, timestamp))

    /**
     * Takes the same values as the constructor above in a different order and forwards them
     * unchanged.
     */
    constructor(removalNotifications: ArrayList<String>, timestamp: Long, content: String, scope: NotificationScope) :
            this(removalNotifications, content, scope, timestamp)

    constructor(statement: RemovalNotification) : super(ChatElement.RemovableSystemMessageElement, statement)


    override val isRemovable: Boolean
        get() = canRemove

    override fun notifications(): ArrayList<String> {
        return removalNotifications
    }

    override fun onNotify(notification: NotificationEvent, dispatcher: DispatchContinuation) {
        val notifiedId = notification.notification
        canRemove = true
        dispatcher.notify(NotificationEvent("removables_update", eId))
        dispatcher.unregister(this)
    }

    fun setRemovable() {
        canRemove = true
    }

    override fun isStorageReady(): Boolean {
        return false
    }


}
