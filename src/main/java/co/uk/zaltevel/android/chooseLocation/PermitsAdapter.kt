/*
 * Shows a user's permits as cards in a RecyclerView and turns taps and long presses on them into
 * events on Rx subjects that a host subscribes to. onBindViewHolder fills each card and decides
 * whether it gets touch and long-press handling. A touch-down stores its coordinates in the
 * adapter, and a later long press uses them to place a popup menu at that point. The chosen menu
 * item is then pushed to one of the permitActions subjects. Card clicks go to cardClicks. The
 * touch position and the open-menu flag are single fields shared by all cards, so only one popup
 * is handled at a time.
 */
package co.uk.zaltevel.android.chooseLocation

import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.ZoneUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import app.account.model.ParkingZone
import ctt.uk.co.api.zaltevel.rest.models.data.Permit
import rx.subjects.PublishSubject

class PermitsAdapter(private val permits: ArrayList<Permit>) : RecyclerView.Adapter<PermitsAdapter.PermitViewHolder>() {
	/**
	 * Emits the permit stored in a card's view tag each time that card is clicked.
	 */
	val cardClicks: PublishSubject<Permit> = PublishSubject.create()
	val permitActions = ChooseLocationSubjects()

	private val zoneUtils = ZoneUtils()
	/**
	 * Set on ACTION_DOWN by onCardTouch and read on the next long press, which needs the touch to
	 * have come in first for the menu to sit under the finger.
	 */
	private var lastTouchX: Float = 0f
	private var lastTouchY: Float = 0f
	/**
	 * Set when a popup is shown and cleared only by onMenuDismissed, so a second long press while
	 * a menu is open shows nothing.
	 */
	private var menuOpen : Boolean = false

	class PermitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		val typeText: TextView = itemView.findViewById(R.id.permit_type)
		val zoneText: TextView = itemView.findViewById(R.id.zone_number_and_name)
		val vehicleName: TextView = itemView.findViewById(R.id.vehicle_name)
		val menuAnchor: View = itemView.findViewById(R.id.menu_anchor)
		var permit: Permit? = null
	}

	/**
	 * Maps a menu item to one subject. "View on map" is tracked and emitted only when there is a
	 * single usable zone. "Directions" passes the zone even when it is null. The two multiple-zone
	 * items pass the permit itself. Returning false reports the click as not consumed.
	 */
	fun onPermitMenuItemClick(parkingZone: ParkingZone?, permit: Permit, eventTracker: CompositeEventTracker, item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.action_map -> {
				if (parkingZone != null) {
					val params = EventPropertiesBuilder()
					params.putString("Selected from", "Permit card")
					params.putString("Zone number", parkingZone.zoneNumber)
					eventTracker.track("choose_location_view_on_map", params.params)
					permitActions.zoneSubject.onNext(parkingZone)
				}
			}
			R.id.action_directions -> {
				permitActions.directionsSubject.onNext(parkingZone)
			}
			R.id.action_permit_multiple_zones_see_on_map -> {
				permitActions.permitSubject.onNext(permit)
			}
			R.id.action_permit_multiple_zones_get_directions -> {
				permitActions.permitActionSubject.onNext(permit)
			}
		}
		return false
	}

	fun onCardTouch(
		view: View,
		motionEvent: MotionEvent
	): Boolean {
		// Only the down event is recorded. Returning false leaves the touch unconsumed, so the
		// view's own click and long-click detection still runs.
		if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
			lastTouchX = motionEvent.x
			lastTouchY = motionEvent.y
		}
		return false
	}

	fun onPermitCardLongClick(viewHolder: PermitViewHolder): Boolean {
		// Returns false so the long press is not consumed while a menu is already showing.
		if (menuOpen) return false

		// With no permit bound, nothing is shown, yet the press is still reported as consumed
		// below.
		viewHolder.permit?.let { permit ->
			menuOpen = true
			// The anchor view is moved to the touch point so that the popup opens where the user
			// pressed.
			viewHolder.menuAnchor.x = lastTouchX
			viewHolder.menuAnchor.y = lastTouchY
			val zone = findSingleZone(permit)
			val eventTracker = CompositeEventTracker.getInstance(viewHolder.itemView.context)
			// A permit with any sub-zones gets the multiple-zones menu. Any other permit gets the
			// single-zone menu.
			val menuRes = if (hasAttachedZones(permit)) {
				R.menu.menu_permit_multiple_zones
			} else {
				R.menu.menu_permit_single_zone
			}
			PopupMenu(viewHolder.itemView.context, viewHolder.menuAnchor).apply {
				gravity = Gravity.TOP or Gravity.END
				menuInflater.inflate(menuRes, menu)
				setOnMenuItemClickListener(LocationMenuClickListener(this@PermitsAdapter, zone, permit, eventTracker))
				setOnDismissListener(this@PermitsAdapter::onMenuDismissed)
				UiUtils.forceShowMenuIcons(this)
				show()
			}
		}
		// The long press is reported as consumed.
		return true
	}

	fun onMenuDismissed(popupMenu: PopupMenu) {
		menuOpen = false
	}

	fun onCardClick(view: View) {
		cardClicks.onNext(view.tag as Permit)
	}

	/**
	 * Returns the zone only when the permit has exactly one zone with non-null, non-zero
	 * coordinates. Two zones give null, and so does one zone at latitude 0.0.
	 */
	private fun findSingleZone(permit: Permit): ParkingZone? {
		return permit.zones?.takeIf { it.size == 1 }?.first()?.run {
			if (latitude != null && longitude != null && latitude != 0.0 && longitude != 0.0) this else null
		}
	}

	private fun hasAttachedZones(permit: Permit): Boolean {
		return !permit.subZones.isNullOrEmpty()
	}

	override fun onBindViewHolder(holder: PermitViewHolder, position: Int) {
		val permit = permits[position]
		val context = holder.itemView.context
		holder.apply {
			this.permit = permit
			typeText.text = context.getString(R.string.permit_type_select_text, permit.type, permit.operatorName)
			holder.itemView.tag = permit
			holder.itemView.setOnClickListener { view -> onCardClick(view) }

			// Holders are reused, so the listeners are cleared when the permit has no sub-zones
			// and no single mappable zone. Otherwise a card bound earlier could still open a menu.
			if (hasAttachedZones(permit) || findSingleZone(permit) != null) {
				holder.itemView.setOnTouchListener(LocationTouchListener(this@PermitsAdapter))
				holder.itemView.setOnLongClickListener(LocationLongClickListener(this@PermitsAdapter, holder))
			} else {
				holder.itemView.setOnTouchListener(null)
				holder.itemView.setOnLongClickListener(null)
			}

			// Uses the last zone in the list. A null or empty zone list sets the text to null.
			zoneText.text = permit.zones?.takeIf { it.isNotEmpty() }
				?.run { last()?.let { zoneUtils.getLocationText(context, it) } }

			// More than one vehicle shows a clickable count. Exactly one shows its VRM. A null or
			// empty list shows the "any vehicle" text.
			permit.vehicles?.takeIf { it.isNotEmpty() }?.let { vehicles ->
				val vehicleCount = vehicles.size
				when {
					vehicles.isNotEmpty() && vehicleCount > 1 -> {
						val vehicleText = context.getString(R.string.connected_accounts_num_vehicles, vehicleCount)

						val vehicleCountSpan = VehicleCountSpan(context)
						vehicleName.text = SpannableString(vehicleText).apply {
							setSpan(vehicleCountSpan, 0, vehicleText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
						}
						vehicleName.tag = holder.permit
						vehicleName.setOnClickListener(PermittedVehiclesClickListener(this@PermitsAdapter))
					}
					else -> {
						vehicleName.text = vehicles[0].vrm
						// setOnClickListener in the branch above makes the view clickable, so a
						// reused holder has that turned off again here.
						vehicleName.isClickable = false
					}
				}
			} ?: run {
				vehicleName.setText(R.string.any_vehicle_permitted)
				vehicleName.isClickable = false
			}
		}
	}

	/**
	 * attachToRoot is false because RecyclerView attaches the item view itself.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermitViewHolder =
		PermitViewHolder(LayoutInflater.from(parent.context)
			.inflate(R.layout.item_permit, parent, false))

	override fun getItemCount(): Int = permits.size
}
