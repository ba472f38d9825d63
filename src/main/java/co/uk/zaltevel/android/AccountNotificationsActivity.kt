/*
 * Shows the notification settings as two swipeable pages with matching tabs, one for SMS parking
 * preferences and one for marketing preferences. onCreate inflates the binding and builds the tab
 * list, which pairs each title with a factory that makes its fragment. It gives that list to the
 * pager adapter, then attaches a TabLayoutMediator that calls configureTab to set each tab's title
 * by position. The Up button closes the activity.
 */
package co.uk.zaltevel.android

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.binding.AccountNotificationsBinding
import co.uk.zaltevel.android.fragments.MarketingPreferencesFragment
import co.uk.zaltevel.android.fragments.SmsNotificationsFragment
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.viewModels.NotificationSettingsViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import unnamed.TabPageChangeCallback

class AccountNotificationsActivity : BaseActivity() {
    private lateinit var binding: AccountNotificationsBinding
    private lateinit var tabs: List<Pair<String, () -> Fragment>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(AccountNotificationsBinding.inflate(layoutInflater)) {
            // The binding is kept in a field so it outlives this with block.
            this@AccountNotificationsActivity.binding = this

            val viewModel = NotificationSettingsViewModel(this@AccountNotificationsActivity.application)
            // This runs on every onCreate, so the event is also logged when the activity is
            // recreated, for example after rotation.
            CompositeEventTracker.getInstance(this@AccountNotificationsActivity).track("account_notifications", null)
            setContentView(root)
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // Tab titles are looked up by position in this list, which is shared with the
            // pager adapter, so the order must match the pager's pages.
            tabs = listOf(
                    Pair(getString(R.string.parking_preferences),
                         { SmsNotificationsFragment() }),
                    Pair(getString(R.string.marketing_preferences),
                         { MarketingPreferencesFragment() })
            )
            // tabs must be assigned before the adapter and mediator are created, because both
            // read it.
            notificationsPager.adapter = TabPageChangeCallback(this@AccountNotificationsActivity, tabs)
            // Once attached, the mediator makes a tab for each adapter page and calls configureTab
            // with that page's position.
            TabLayoutMediator(notificationTabs, notificationsPager) { tab, position -> configureTab(tab, position) }.attach()
        }
    }

    fun configureTab(tab: TabLayout.Tab, position: Int) {
        // With two entries, position 0 gives the parking preferences title and 1 the marketing
        // one. A higher position throws IndexOutOfBoundsException.
        tab.text = (tabs[position].first)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // finish closes only this activity and does not start a parent activity.
            finish()
            true
        }
        else              -> {
            super.onOptionsItemSelected(item)
        }
    }
}
