package co.uk.zaltevel.android.chooseLocation

import co.uk.zaltevel.android.utils.permission.ActionCallback

class NearbyFragmentCallbacks(private val fragment: ChooseLocationNearbyFragment) :
    ActionCallback {
    /**
     * Only the primary action records false and shows the permissions-disabled state.
     */
    override fun onPrimaryAction() {
        ChooseLocationNearbyFragment.trackLocationSetting(fragment, false)
        ChooseLocationNearbyFragment.showPermissionsDisabled(fragment)
    }

    override fun onSecondaryAction() {
        ChooseLocationNearbyFragment.trackLocationSetting(fragment, true)
    }

    /**
     * Dismissing is tracked the same way as the secondary action.
     */
    override fun onDismiss() {
        ChooseLocationNearbyFragment.trackLocationSetting(fragment, true)
    }

    /**
     * Not part of ActionCallback; it shows the location-services-disabled state.
     */
    fun onRefresh() {
        ChooseLocationNearbyFragment.showLocationServicesDisabled(fragment)
    }
}
