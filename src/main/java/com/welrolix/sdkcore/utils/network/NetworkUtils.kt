/*
 * Reports whether the active network is connected; a null context, missing service or no active
 * network gives false.
 */
package com.welrolix.sdkcore.utils.network

import android.content.Context
import android.net.ConnectivityManager

fun hasNetworkConnection(context: Context?): Boolean {
    return (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
        ?.activeNetworkInfo
        ?.isConnected ?: false
}
