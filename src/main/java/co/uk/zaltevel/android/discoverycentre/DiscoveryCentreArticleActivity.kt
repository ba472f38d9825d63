/*
 * Shows one discovery article handed over from the list screen as an AppReleaseParcel. onCreate
 * closes the screen when the extra is absent. Otherwise it logs a selection event carrying the
 * article title, then fills the toolbar title, the icon via Picasso and the body text.
 */
package co.uk.zaltevel.android.discoverycentre

import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.parcels.AppReleaseParcel
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import com.squareup.picasso.Picasso

class DiscoveryCentreArticleActivity : BaseActivity() {

    private lateinit var article: AppReleaseParcel
    private lateinit var articleIcon: ImageView
    private lateinit var articleBody: TextView

    private val tag = DiscoveryCentreArticleActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_discovery_centre_article)

        // Returning right after finish leaves the lateinit fields unset, and no code below reads
        // them.
        if (intent == null || !intent.hasExtra(ARG_ARTICLE)) {
            finish()
            return
        }

        // The non-null assertion relies on the hasExtra check above for the key's presence.
        article = intent.getParcelableExtra<AppReleaseParcel>(ARG_ARTICLE)!!
        // Track discovery_article_selected
        val tracker = CompositeEventTracker.getInstance(this)
        val trackerParams = EventPropertiesBuilder()
        trackerParams.putString("Article title", article.title)
        tracker.track("discovery_article_selected", trackerParams.params)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The toolbar title is set after setSupportActionBar, since supportActionBar is null until
        // then.
        supportActionBar?.title = article.title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        articleIcon = findViewById(R.id.article_icon)
        Picasso.get().load(article.iconUrl).into(articleIcon, null)

        articleBody = findViewById(R.id.article_body)
        articleBody.text = article.body
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Must match the extra key the adapter uses when it starts this screen, or every launch
         * finishes at once.
         */
        private const val ARG_ARTICLE = "article"
    }
}
