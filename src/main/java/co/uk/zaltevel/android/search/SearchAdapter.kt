/*
 * Shows search rows in a RecyclerView, picking a row layout from each SearchObject's search type
 * and turning row taps into events on public PublishSubjects. getItemViewType maps a type to an
 * int, onCreateViewHolder maps that int to a holder and layout, and onBindViewHolder picks its
 * branch by holder class, so all three must stay in step. The rows live in searchHistory, which
 * setSearchHistory replaces wholesale before every row is redrawn.
 */
package co.uk.zaltevel.android.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.account.model.ParkingZone
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.pojos.SearchObject
import co.uk.zaltevel.android.pojos.SearchObject.SearchType
import rx.subjects.PublishSubject

class SearchAdapter(private var searchHistory: List<SearchObject>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; header rows use
     * 0, which has no named field, and fallbackViewType is not matched by name there but reaches
     * its else branch.
     */
    private val itemViewType = 1
    private val zoneViewType = 2
    private val fallbackViewType = 3
    private val locationViewType = 4
    private val recentViewType = 5

    // subjects for click handlers
    val searchStringClicked: PublishSubject<String> = PublishSubject.create()
    val searchZoneClicked: PublishSubject<ParkingZone> = PublishSubject.create()
    val nearbyClicked: PublishSubject<Void> = PublishSubject.create()
    /**
     * Emits the tapped SearchObject with its one-based position and the list size when an
     * autocomplete or recent row is tapped.
     */
    val historyClicks: PublishSubject<AutoCompleteResultClickedDetails> =
        PublishSubject.create()

    override fun getItemCount(): Int = searchHistory.size

    /**
     * Search types not listed here get fallbackViewType, which onCreateViewHolder turns into a
     * FallbackZoneViewHolder through its else branch.
     */
    override fun getItemViewType(position: Int): Int {
        return when (searchHistory[position].searchType) {
            SearchType.ITEM -> itemViewType
            SearchType.ZONE -> zoneViewType
            SearchType.AUTO_COMPLETE -> locationViewType
            SearchType.AUTO_COMPLETE_IN_RECENT -> recentViewType
            // header rows use view type 0
            SearchType.HEADER -> 0
            else -> fallbackViewType
        }
    }

    /**
     * Swaps in the new list and redraws every row, since no per-item change is worked out;
     * subscribers to the subjects stay attached.
     */
    fun setSearchHistory(newSearchHistory: List<SearchObject>) {
        searchHistory = newSearchHistory
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currentSearchObject = searchHistory[position]

        // Branches go by holder class, not view type; a RecentLocationViewHolder is also a
        // LocationViewHolder, so it takes the location branch and is told apart inside it.
        when (holder) {
            is HeaderViewHolder -> {
                holder.title.text = currentSearchObject.getDisplayText()
                holder.itemView.setOnClickListener {
                    nearbyClicked.onNext(null)
                }
            }
            is SearchZoneViewHolder -> {
                val zone = currentSearchObject.zone
                holder.number.text = zone.zoneNumber
                holder.name.text = zone.zoneName
                holder.location.text = zone.zoneLocation
                holder.itemView.setOnClickListener { searchZoneClicked.onNext(zone) }
            }
            is LocationViewHolder -> {
                holder.title.text = currentSearchObject.getDisplayText()
                // Visibility is set in both branches because holders are recycled; without the
                // VISIBLE reset, a row with text bound after a blank one would keep its location
                // hidden.
                if (currentSearchObject.getLocationText().isNullOrBlank()) {
                    holder.location.visibility = View.GONE
                } else {
                    holder.location.text = currentSearchObject.getLocationText()
                    holder.location.visibility = View.VISIBLE
                }
                // Only recent rows swap in the recent icon; both location row types inflate the
                // same layout.
                if (holder is RecentLocationViewHolder) {
                    holder.image.setImageDrawable(
                        ContextCompat.getDrawable(
                            holder.itemView.context,
                            R.drawable.ic_search_recent
                        )
                    )
                }
                holder.itemView.setOnClickListener {
                    // The rank is one-based: a tap on the third row (position 2) of an 8-row list
                    // sends 3 and 8.
                    val details =
                        AutoCompleteResultClickedDetails(
                            currentSearchObject,
                            position + 1,
                            itemCount
                        )
                    historyClicks.onNext(details)
                }
            }
            is DropdownViewHolder -> {
                val displayText = currentSearchObject.getDisplayText()
                holder.title.text = displayText
                holder.itemView.setOnClickListener {
                    // The text captured at bind time is sent as the search string.
                    searchStringClicked.onNext(displayText)
                }
            }
            else -> {
                // Rows reaching here come from the else branch of onCreateViewHolder, which
                // inflates the zone layout but fills it from the SearchObject's own getters
                // instead of from a ParkingZone.
                holder as FallbackZoneViewHolder
                // fallback code
                holder.number.text = currentSearchObject.getZoneNumber()
                holder.name.text = currentSearchObject.getDisplayText()
                holder.location.text = currentSearchObject.getLocationText()

                holder.itemView.setOnClickListener {
                    // A tap sends the zone number, not the display text, as the search string.
                    searchStringClicked.onNext(currentSearchObject.getZoneNumber())
                }
            }
        }
    }

    /**
     * Each int from getItemViewType selects a holder and layout; zone and fallback rows share
     * item_search_zone, and location and recent rows share item_search_location.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_search_header, parent, false)
            )
            zoneViewType -> SearchZoneViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_search_zone, parent, false)
            )
            itemViewType -> DropdownViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_search_dropdown, parent, false)
            )
            locationViewType -> LocationViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_search_location, parent, false)
            )
            recentViewType -> RecentLocationViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_search_location, parent, false)
            )
            else -> FallbackZoneViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_search_zone, parent, false)
            )
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.item_search_title)
    }

    class SearchZoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val number: TextView = itemView.findViewById(R.id.zone_number)
        val name: TextView = itemView.findViewById(R.id.zone_name)
        val location: TextView = itemView.findViewById(R.id.zone_location)
    }

    class FallbackZoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val number: TextView = itemView.findViewById(R.id.zone_number)
        val name: TextView = itemView.findViewById(R.id.zone_name)
        val location: TextView = itemView.findViewById(R.id.zone_location)
    }

    class DropdownViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.item_search_title)
    }

    /**
     * Open so RecentLocationViewHolder can reuse its views; image is written only for recent rows
     * in onBindViewHolder.
     */
    open class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.location_image)
        val title: TextView = itemView.findViewById(R.id.item_search_title)
        val location: TextView = itemView.findViewById(R.id.item_search_location)
    }

    class RecentLocationViewHolder(itemView: View) : LocationViewHolder(itemView)
}
