/*
 * Broadcast receiver that tracks whether the active network is connected or connecting and tells
 * its single listener only when that state flips. register subscribes it to connectivity and Wi-Fi
 * state broadcasts and replaces the listener on each call, while unregister detaches it and drops
 * the listener. isRegistered keeps repeated calls from registering or unregistering the receiver
 * twice.
 */
package com.welrolix.sdkcore.utils.network

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

@SuppressLint("MissingPermission")
class ConnectivityReceiver : BroadcastReceiver() {

    var isConnected = false; private set
    private var isRegistered = false
    private var listener: ConnectivityListener? = null

    interface ConnectivityListener {
        fun connectionChanged(isConnected: Boolean);
    }

    override fun onReceive(context: Context, intent: Intent) {
        val lastConnectionStatus = isConnected
        // the status is kept as is when no connectivity service is available
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.let { manager ->
            isConnected = manager.activeNetworkInfo?.isConnectedOrConnecting == true
        }
        // Starting from false, a first broadcast reporting no network triggers no callback.
        if (lastConnectionStatus != isConnected) {

            listener?.connectionChanged(isConnected)
        }
    }

    fun register(context: Context?, listener: ConnectivityListener) {
        context ?: return

        val connectivityFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        connectivityFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)

        // A failed registration is only printed; the listener below is still stored, though it
        // receives nothing.
        try {
            if (!isRegistered) {
                context.registerReceiver(this, connectivityFilter)
                isRegistered = true
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        this.listener = listener
    }

    fun unregister(context: Context?) {
        context ?: return
        if (isRegistered) {
            try {
                context.unregisterReceiver(this)
            } catch (e: Throwable) {
            }
            isRegistered = false
            listener = null
        }
    }
}
