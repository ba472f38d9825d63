package com.welrolix.sdkcore.utils

import android.content.BroadcastReceiver
import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * In-app notifications for receivers registered by id (see BroadcastKt).
 */
object BroadcastManager {

    private val receivers = ConcurrentHashMap<String, BroadcastReceiver>()

    fun notifySync(context: Context, notification: String) {
        context.broadcastSync(notification)
    }

    /**
     * The receiver gets each of the notifications until unregister is called with the returned id.
     */
    fun register(notifications: Array<String>, context: Context, receiver: BroadcastReceiver): String {
        val castReceiver = context.registerCast({ intent, ctx -> receiver.onReceive(ctx, intent) }, *notifications)
        return IdAndTimeGenerator.generateUniqueId().also { receivers[it] = castReceiver }
    }

    fun unregister(context: Context, receiverId: String) {
        receivers.remove(receiverId)?.let { context.unregisterCast(it) }
    }
}
