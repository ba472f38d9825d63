/*
 * Supplies the three pages of the location picker: position 1 is recent locations, position 2 is
 * permits, and any other position builds the nearby page. The nearby page gets the corp-upsell
 * flag as a Boolean argument, read by key from its arguments.
 */
package co.uk.zaltevel.android.chooseLocation

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ChooseLocationPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val showCorpUpsell: Boolean
) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    private lateinit var nearbyFragment: ChooseLocationNearbyFragment

    override fun getItemCount(): Int {
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        when (position) {
            1 ->  return RecentLocationsFragment()
            2 ->  return PermitsFragment()
            else -> {
                val fragment = ChooseLocationNearbyFragment()
                val data = Bundle()
                // The key must stay in step with SHOW_CORP_UPSELL in ChooseLocationMainFragment.
                data.putBoolean("show_corp_upsell", showCorpUpsell)
                fragment.arguments = data
                // Overwritten each time the nearby page is created, so it holds the most recent
                // instance.
                nearbyFragment = fragment
                return nearbyFragment
            }
        }
    }
}
