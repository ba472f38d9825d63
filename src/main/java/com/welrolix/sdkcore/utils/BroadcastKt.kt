/*
 * Wraps LocalBroadcastManager so that a Context can send and receive in-process broadcasts keyed
 * by action name. broadcast copies optional string extras into the Intent, while broadcastSync
 * sends a bare Intent. registerCast returns the receiver, and that receiver must later be passed
 * to unregisterCast to stop delivery.
 */
package com.welrolix.sdkcore.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

fun Context.broadcast(notification: String, map: Map<String, String>? = null) {

    val intent = Intent(notification).apply {
        map?.apply {
            for ((key, value) in this) {
                putExtra(key, value)
            }
        }
    }
    // Queued delivery, so receivers run after this call returns rather than inside it.
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
}

fun Context.broadcastSync(notification: String) {
    // If any receivers match, they are run on the calling thread before this returns.
    LocalBroadcastManager.getInstance(this).sendBroadcastSync(Intent(notification))
}

fun Context.registerCast(onNotify: (Intent, Context) -> Unit, vararg notifications: String): BroadcastReceiver {

    val castReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Drops null arguments and any action outside the registered list, so onNotify sees
            // only the requested actions.
            if (intent != null && context != null && notifications.contains(intent.action))
                onNotify(intent, context)
        }
    }

    val intentFilter = IntentFilter()
    for (notification in notifications) {
        intentFilter.addAction(notification)
    }

    LocalBroadcastManager.getInstance(this).registerReceiver(castReceiver, intentFilter)

    return castReceiver
}

fun Context.unregisterCast(castReceiver: BroadcastReceiver) {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(castReceiver)
}
