package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages of the notifications screen: one page per tab, in the order of the tabs list, each showing
 * a new fragment from that tab's builder.
 */
class TabPageChangeCallback(activity: FragmentActivity, private val tabs: List<Pair<String, () -> Fragment>>) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = tabs.size

    override fun createFragment(position: Int): Fragment = tabs[position].second()
}
