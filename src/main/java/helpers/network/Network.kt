package helpers.network

import android.content.Context
import android.net.ConnectivityManager

/**
 * True when the device has a connected network. A null context counts as offline.
 */
fun isOnline(context: Context?): Boolean {
    val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    return connectivityManager?.activeNetworkInfo?.isConnected == true
}
