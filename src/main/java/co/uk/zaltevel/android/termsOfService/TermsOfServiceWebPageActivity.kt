/*
 * Shows the terms and privacy pages in swipeable tabs, taking its title, starting tab and an
 * optional user account from the launching intent that createIntent builds. When online, the links
 * come from that account's onlineTerms or, if there is no account, from the view model, whose urls
 * and status are observed. Each link gets an appview=1 query parameter before it goes to the pager
 * adapter. When offline, an info dialog is shown and no links are loaded.
 */
package co.uk.zaltevel.android.termsOfService

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.utils.ConnectionUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.account.model.UserAccount

class TermsOfServiceWebPageActivity : BaseActivity() {

    private lateinit var viewPager: ViewPager2
    private val viewModel: TermsOfServiceViewModel by viewModels()
    private lateinit var termsPagerAdapter: TermsPagerAdapter
    private lateinit var tabLayout: TabLayout

    private var userProperties : UserAccount? = null

    /**
     * Adds appview=1 after any existing query, or as the only parameter; a link that already
     * carries appview gets a second one.
     */
    private fun appendAppView(url: String): String {
        val uri = Uri.parse(url)
        val builder = uri.buildUpon()
        builder.appendQueryParameter("appview", "1")
        return builder.build().toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_terms_viewpager)

        intent.apply {
            if (hasExtra("UserProperties")) {
                userProperties = getParcelableExtra("UserProperties")
            }
            getStringExtra("Title")?.let {
                title = it
            }
        }

        termsPagerAdapter = TermsPagerAdapter(this)
        viewPager = findViewById<ViewPager2>(R.id.viewPager).apply {
            adapter = termsPagerAdapter
            // Jumps to the requested tab without animation, using tab 0 when no TabId extra was
            // passed.
            setCurrentItem(intent.getIntExtra("TabId", 0), false)
        }

        tabLayout = findViewById(R.id.tabLayout)
        // Each tab's label comes from the adapter's page title for that position.
        TabLayoutMediator(tabLayout, viewPager, ::configureTab).attach()

        // Make horizontal swipes between pages less sensitive by enlarging the inner RecyclerView's touch slop
        try {
            // Reads private fields by name; if either is missing or inaccessible, the error is
            // only printed and the default slop stays. For a slop of 16 px the new value is 128
            // px.
            val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView");
            recyclerViewField.setAccessible(true)
            val recyclerView = recyclerViewField.get(viewPager) as RecyclerView
            val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlopField.setAccessible(true)
            val touchSlop = touchSlopField.get(recyclerView) as Int
            touchSlopField.set(recyclerView, touchSlop * 8)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace();
        } catch (e: IllegalAccessException) {
            e.printStackTrace();
        }

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (ConnectionUtils.isConnected(this)) {

            // With an account, its URLs are used directly and the view model's status is never
            // observed.
            userProperties?.let {
                val termsInfo = it.onlineTerms
                loadUrls(termsInfo.termsUrl, termsInfo.privacyUrl)
            } ?: run {
                viewModel.loadTermsUrls()
                viewModel.status.observe(this, TermsOfServiceWebPageObserver(this));
                // The initial empty pair is skipped, so the links load only once both are
                // non-empty.
                viewModel.urls.observe(this) {
                    if (it.first.isNotEmpty() && it.second.isNotEmpty()) {
                        loadUrls(it.first, it.second)
                    }
                }
            }
        } else {
            showInfoDialog(getString(R.string.internet_unavailable_error), true)
        }
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = termsPagerAdapter.getPageTitle(position)
    }

    private fun loadUrls(terms: String, privacy: String) {
        val tsUrl = appendAppView(terms)
        val ppUrl = appendAppView(privacy)
        termsPagerAdapter.setTermsText(tsUrl)
        termsPagerAdapter.setPrivacyPolicyText(ppUrl)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Keep
    companion object {

        fun createIntent(context: Context?, title: String?, tabId: Int, userProperties: UserAccount?) = Intent(context, TermsOfServiceWebPageActivity::class.java).apply {
            // If an instance already sits in the task, the activities above it are cleared.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // These keys must match the ones read in onCreate.
            putExtra("Title", title)
            putExtra("TabId", tabId)
            userProperties?.let {
                putExtra("UserProperties", it)
            }
        }
    }
}
