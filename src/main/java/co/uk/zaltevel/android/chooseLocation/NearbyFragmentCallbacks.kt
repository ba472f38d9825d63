/*
 * Routes ActionCallback events to the nearby fragment. The primary action records the location
 * setting as false and shows the permissions-disabled state. The secondary action and dismissal
 * both record true, and onRefresh shows the location-services-disabled state.
 */
package co.uk.zaltevel.android.chooseLocation

import co.uk.zaltevel.android.utils.permission.ActionCallback

class NearbyFragmentCallbacks(private val fragment: ChooseLocationNearbyFragment) :
    ActionCallback {
    override fun onPrimaryAction() {
        fragment.trackLocationSetting(false)
        fragment.showPermissionsDisabled(fragment)
    }

    override fun onSecondaryAction() {
        fragment.trackLocationSetting(true)
    }

    override fun onDismiss() {
        fragment.trackLocationSetting(true)
    }

    fun onRefresh() {
        fragment.showLocationServicesDisabled(fragment)
    }
}
