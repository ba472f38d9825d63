/*
 * Binds discovery articles to list rows and opens the article screen when a row is tapped. Each
 * row shows the icon loaded through Picasso, the title, the description and a badge for recent
 * releases. A tap copies the article's fields into an AppReleaseParcel under the "article" extra,
 * which DiscoveryCentreArticleActivity reads back.
 */
package co.uk.zaltevel.android.discoverycentre

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.parcels.AppReleaseParcel
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import app.account.model.DiscoveryCentreArticle

class DiscoveryCentreAdapter(
    private val context: Context,
    private val articles: ArrayList<DiscoveryCentreArticle>
) : RecyclerView.Adapter<DiscoveryCentreAdapter.ArticleViewHolder>() {

    /**
     * Parses each article's release date string, written as year-month-day followed by
     * hour:minute:second, using the device's default locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.discovery_centre_item, parent, false)
        return ArticleViewHolder(view)
    }

    override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
        val article = articles[position]

        // Clearing the image when there is no URL stops a recycled row from showing the previous
        // article's icon.
        if (TextUtils.isEmpty(article.iconUrl)) {
            holder.icon.setImageDrawable(null)
        } else {
            Picasso.get().load(article.iconUrl).into(holder.icon, null)
        }
        holder.title.text = article.title
        holder.subtitle.text = article.description
        // Despite its name, this holds the moment RECENT_DAY_RANGE days before now, which is the
        // start of the badge window.
        val todayTime = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, -RECENT_DAY_RANGE)
        }
        val futureTime = Calendar.getInstance()
        val releaseDate: Date? = dateFormat.parse(article.releaseDate)
        // The badge shows only for a release strictly between 14 days ago and now. A release 3
        // days ago shows it; one 20 days ago, or one later than now, hides it. Setting GONE
        // explicitly resets recycled rows.
        if (releaseDate != null && releaseDate.after(todayTime.time) && releaseDate.before(futureTime.time)) {
            holder.badge.visibility = View.VISIBLE
        } else {
            holder.badge.visibility = View.GONE
        }
        // The listener is replaced on every bind, so a recycled row always opens the article it
        // currently shows.
        holder.itemView.setOnClickListener {
            onArticleClicked(article, it)
        }
    }

    override fun getItemCount(): Int = articles.size

    private fun onArticleClicked(article: DiscoveryCentreArticle, view: View) {
        val intent = Intent(context, DiscoveryCentreArticleActivity::class.java)
        intent.putExtra(
            "article",
            AppReleaseParcel(
                article.id,
                article.title,
                article.subtitle,
                article.description,
                article.releaseDate,
                article.releaseVersionAndroid,
                article.iconUrl,
                article.articleBody,
                article.channel,
                article.country,
                article.isReleased
            )
        )

        context.startActivity(intent)
    }

    class ArticleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.article_icon)
        val title: TextView = view.findViewById(R.id.article_title)
        val subtitle: TextView = view.findViewById(R.id.article_subtitle)
        val badge: TextView = view.findViewById(R.id.article_new_badge)
    }

    companion object {
        /**
         * Width in days of the window in which a release counts as new for the badge.
         */
        private const val RECENT_DAY_RANGE = 14
    }
}
