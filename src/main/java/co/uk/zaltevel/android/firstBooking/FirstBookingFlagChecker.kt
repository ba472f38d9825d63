/*
 * Says whether the first-time-user booking flow is on, using the remote config boolean
 * "use_first_time_user_flow".
 */
package co.uk.zaltevel.android.firstBooking

import co.uk.zaltevel.android.remoteConfig.RemoteConfig

open class FirstBookingFlagChecker {

    fun isFirstBookingFlowEnabled() =
            ("zaltevel" == "zaltevel"
                    && RemoteConfig.getInstance().getBoolean("use_first_time_user_flow"))
}
