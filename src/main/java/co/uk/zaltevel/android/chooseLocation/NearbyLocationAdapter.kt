/*
 * Lists nearby parking zones in a RecyclerView, with an optional precision-warning row placed
 * before the first zone. Each zone card is bound from its ParkingZone, and the zone is stored in
 * the view's tag so the click and menu handlers can read it back. User actions are turned into
 * events on the public subjects, which the owning screen subscribes to. A long press opens a popup
 * menu placed at the last touch-down point, and the menuOpen flag allows only one menu at a time.
 */
package co.uk.zaltevel.android.chooseLocation

import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.FavouriteRowBuilder
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.ZoneUtils
import app.account.model.ParkingZone

class NearbyLocationAdapter(
    private var zones: ArrayList<ParkingZone>,
    private val showPrecisionWarning: Boolean = false
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Exposed so the owner can subscribe to clicks, map, directions and search events from the
     * rows.
     */
    val subjects = ChooseLocationSubjects()
    private val zoneUtils = ZoneUtils()
    private val utils = FavouriteRowBuilder()

    /**
     * Set when a menu is shown and cleared only by the popup's dismiss listener.
     */
    private var menuOpen = false
    /**
     * Touch-down coordinates recorded by onItemTouch and used to place the long-press menu.
     */
    private var touchX = 0f
    private var touchY = 0f

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ParkingCardViewHolder) {
            // With the warning row shown, row 0 is the warning, so adapter position 3 maps to
            // zones[2].
            val zone = zones[if (showPrecisionWarning) position - 1 else position]
            holder.itemView.tag = zone
            holder.apply {
                bind(zone)
                bindAvailability(zone)
                bindDistance(zone)
            }
            // The ULEZ button shows only for zones ZoneUtils flags as ULEZ.
            holder.ulezButton.visibility = if (zoneUtils.isUlezZone(zone)) View.VISIBLE else View.GONE
            holder.ulezButton.tag = zone
            // The tag check passes because the zone was set as the tag on the line above, so the
            // zone number is sent on searchSubject.
            holder.ulezButton.setOnClickListener { onFavouriteClick(zone, it) }
            // The captured position is the adapter position, which counts the warning row when it
            // is shown.
            holder.itemView.setOnClickListener { onItemClick(position, it) }
            // Records the touch-down point for the long-press menu and returns false, so the click
            // and long-click still fire.
            holder.itemView.setOnTouchListener { v, event -> onItemTouch(v, event) }

            holder.itemView.setOnLongClickListener { showItemMenu(holder, it) }
            // A null or empty favourites list hides the favourites area.
            if (zone.favourites != null && zone.favourites.size > 0) {
                holder.favouriteView.visibility = View.VISIBLE
                utils.populateFavouriteRows(
                    holder.favouriteView,
                    zone.favourites,
                    subjects,
                    zone,
                    "Nearby"
                )
            } else {
                holder.favouriteView.visibility = View.GONE
            }
        }
    }

    override fun getItemCount() =
        if (showPrecisionWarning) {
            // With 5 zones and the warning shown, the list has 6 rows.
            zones.size + 1
        } else {
            zones.size
        }

    override fun getItemViewType(position: Int) =
        if (showPrecisionWarning && position == 0) {
            VIEW_TYPE_PRECISION_WARNING
        } else {
            VIEW_TYPE_ZONE
        }

    fun updateZones(zones: ArrayList<ParkingZone>) {
        // showPrecisionWarning is fixed at construction, so only the zone list changes here,
        // followed by a full rebind.
        this.zones = zones
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_PRECISION_WARNING) {
            PrecisionWarningViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_precision_warning, parent, false)
            )
        } else {
            ParkingCardViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_parking_card, parent, false)
            )
        }
    }

    /**
     * Click handlers
     */
    private fun onItemClick(position: Int, view: View) {
        subjects.clickSubject.onNext(
            ZoneSelection(
                view.tag as ParkingZone,
                "Nearby",
                position
            )
        )
    }

    private fun onFavouriteClick(zone: ParkingZone, v: View) {
        if (v.tag is ParkingZone) {
            subjects.searchSubject.onNext(zone.zoneNumber)
        }
    }

    private fun onItemTouch(view: View?, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            touchX = event.x
            touchY = event.y
        }
        return false
    }

    private fun showItemMenu(
        holder: RecyclerView.ViewHolder,
        view: View
    ): Boolean {

        if (!menuOpen) {
            val parkingCardHolder = holder as ParkingCardViewHolder
            menuOpen = true
            // The invisible anchor is moved to the touch point so the popup opens where the card
            // was pressed.
            parkingCardHolder.menuAnchor.x = touchX
            parkingCardHolder.menuAnchor.y = touchY
            val popupMenu = PopupMenu(
                parkingCardHolder.menu.context, // Any inflated view can provide its context
                parkingCardHolder.menuAnchor
            )
            // Opens above the anchor, aligned to its end edge.
            popupMenu.gravity = Gravity.TOP or Gravity.END
            val inflater = popupMenu.menuInflater
            inflater.inflate(R.menu.menu_nearby_locations, popupMenu.menu)
            val tag = parkingCardHolder.itemView.tag
            val zone = tag as ParkingZone
            popupMenu.setOnMenuItemClickListener { onMenuItemClick(zone, it) }
            UiUtils.forceShowMenuIcons(popupMenu)
            popupMenu.show()
            // This is the only place menuOpen is reset, which lets the next long press open a
            // menu.
            popupMenu.setOnDismissListener { onPopupDismiss(it) }
        }
        // Returns true, so the long click is reported as consumed.
        return true
    }

    private fun onPopupDismiss(popupMenu: PopupMenu) {
        menuOpen = false
    }

    private fun onMenuItemClick(
        zone: ParkingZone,
        item: MenuItem
    ): Boolean {
        when (item.itemId) {
            R.id.action_directions -> {
                subjects.directionsSubject.onNext(zone)
            }
            R.id.action_map -> {
                subjects.zoneSubject.onNext(zone)
            }
        }
        // Returning false leaves the menu item unhandled after the event has been emitted.
        return false
    }

    @Keep
    companion object {
        /**
         * The warning row uses type 1 and every zone card uses type 2.
         */
        private const val VIEW_TYPE_PRECISION_WARNING = 1
        private const val VIEW_TYPE_ZONE = 2
    }

    private class PrecisionWarningViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
