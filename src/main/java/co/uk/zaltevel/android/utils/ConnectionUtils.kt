package co.uk.zaltevel.android.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * The app's online check: whether the active network is connected. A null context reads as
 * offline.
 */
object ConnectionUtils {

    @JvmStatic
    fun isConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isInternetAvailable(context: Context?): Boolean = isConnected(context)
}
