/*
 * Supplies the two pages of a sessions ViewPager2, creating each fragment on demand when the pager
 * asks for that position.
 */
package co.uk.zaltevel.android.sessions

import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import co.uk.zaltevel.android.fragments.ExpiredSessionFragment

private const val NUM_FRAGMENTS = 2

class SessionsPagerAdapter(fa: FragmentActivity) :
    FragmentStateAdapter(fa) {

    override fun getItemCount(): Int = NUM_FRAGMENTS

    /**
     * Position 1 gives the expired-sessions page; any other position, in practice 0, gives the
     * current-sessions page.
     */
    override fun createFragment(position: Int): Fragment =
        if (position == 1)
            ExpiredSessionFragment()
        else
            SessionsCurrentFragment()

    @Keep
    companion object

}
