/*
 * Routes notification events by name to listeners held only through weak references, so a listener
 * nothing else holds can be collected and is then skipped. register adds a reference under each
 * name the listener gives, notify calls onNotify on each live listener for the event's name and
 * passes the dispatcher as the continuation, and unregister removes the listener everywhere and
 * drops lists left empty. Copy-on-write lists let notify iterate a stable snapshot while others
 * register or unregister.
 */
package com.welrolix.sdkcore.utils

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class NotificationDispatcher :
    DispatchContinuation {

    private val notificators = ConcurrentHashMap<String, CopyOnWriteArrayList<WeakReference<Notifiable>>>()

    fun clear() {
        notificators.clear()
    }

    override fun notify(notification: NotificationEvent) {

        notification.notification


        // Names with no list are ignored; collected references yield null and are skipped but stay
        // in the list.
        notificators[notification.notification]?.forEach { ref ->
            "Dispatcher: notifying ${ref.get()}"
            (ref.get())?.onNotify(notification, this)
        }

    }

    fun register(notifiable: Notifiable) {
        register(notifiable, notifiable.notifications())
    }

    fun register(notifiable: Notifiable, notifications: ArrayList<String>) {
        "register $notifiable to notifications"

        // A list is created only when none exists yet for this name, and the listener is added
        // under the same lock that drops empty lists, so it never lands in a dropped list.
        notifications.forEach { notification ->
            synchronized(notificators) {
                notificators.getOrPut(notification) { CopyOnWriteArrayList() }.add(weakRef(notifiable))
            }
        }
    }

    override fun unregister(notifiable: Notifiable) {

        "Dispatcher: unregister $notifiable"

        // Only the first reference to the listener in each list is found, so a listener registered
        // twice under one name remains once.
        val entriesToRemove = notificators.entries.map {
            Pair(it,
                it.value.find { ref ->
                    ref.get() == notifiable
                }
            )
        }.mapNotNull { (first, second) ->

            if (second != null) {
                "Dispatcher:removing notifiable $second from ${first.key} notification"
                first.value.remove(second)
                first
            } else null
        }

        entriesToRemove.forEach { entry ->

            if (entry.value.isEmpty()) {
                synchronized(notificators) {
                    if (entry.value.isEmpty()) notificators.remove(entry.key, entry.value)
                }
                entry.key
            }
        }
    }

}
