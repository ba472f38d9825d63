/*
 * Renders saved parking sessions as favourite rows and reports taps on a row through clickSubject,
 * an Rx PublishSubject that emits the tapped session. onBindViewHolder stores the session in the
 * row's tag, and the shared click handler reads it back, so the emitted value is whatever the row
 * was last bound to. The nickname, vehicle and paid duration parts of a row are each set in both
 * branches, so a recycled row does not keep values from an earlier session.
 */
package co.uk.zaltevel.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.model.ParkingSession
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.ZoneUtils
import rx.subjects.PublishSubject

class FavouriteAdapter(private var favourites: ArrayList<ParkingSession>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val zoneUtils = ZoneUtils()

    val clickSubject: PublishSubject<ParkingSession> = PublishSubject.create()

    /**
     * Reading returns the current list; assigning swaps it and redraws all rows.
     */
    var setfavourites: ArrayList<ParkingSession>
        set(value) {
            favourites = value
            notifyDataSetChanged()
        }
        get() = favourites

    override fun getItemCount(): Int {
        return favourites.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val fh = holder as FavouriteViewHolder
        val fav = favourites[position]

        fh.itemView.tag = fav
        val nickname = fav.nickname
        if (nickname != null) {
            fh.nameView.text = nickname
            fh.nameView.visibility = View.VISIBLE
        } else {
            fh.nameView.visibility = View.GONE
        }
        fh.zoneDescriptionView.text = zoneUtils.getLocationText(fh.itemView.context, fav.zone)
        val vehicle = fav.vehicle
        // A vehicle without a vrm is treated like no vehicle: the row shows the no_vehicle_linked
        // text and the layout's original car image.
        if (vehicle != null && vehicle.vrm != null) {
            fh.vehicleRegView.text = vehicle.vrm
            fh.carLogoView.setImageResource(UiUtils.getVehicleIcon(vehicle.vehicleType))
        } else {
            fh.vehicleRegView.setText(R.string.no_vehicle_linked)
            fh.carLogoView.setImageDrawable(fh.defaultCarLogo)
        }

        val duration = fav.duration
        // A duration with a null or empty description hides both the paid time text and the clock
        // icon.
        if (duration != null && !duration.description.isNullOrEmpty()) {
            fh.paidTimeView.text = duration.description
            fh.paidTimeView.visibility = View.VISIBLE
            fh.clockLogoView.visibility = View.VISIBLE
        } else {
            fh.paidTimeView.visibility = View.GONE
            fh.clockLogoView.visibility = View.GONE
        }
        fh.itemView.setOnClickListener { notifyFavouriteClicked(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_favourite, parent, false)
        return FavouriteViewHolder(view)
    }

    private fun notifyFavouriteClicked(view: View) {
        clickSubject.onNext(view.tag as ParkingSession)
    }


    class FavouriteViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.favourite_name)
        val zoneDescriptionView: TextView = view.findViewById(R.id.zone_description)
        val vehicleRegView: TextView = view.findViewById(R.id.vehicle_reg_no)
        val paidTimeView: TextView = view.findViewById(R.id.paid_time)
        val clockLogoView: ImageView = view.findViewById(R.id.clock_logo)
        val carLogoView: ImageView = view.findViewById(R.id.car_logo)
        /**
         * Captured once from the freshly inflated layout, before any binding, so it can be put
         * back on rows that are reused after showing a vehicle type icon.
         */
        val defaultCarLogo = carLogoView.drawable

    }
}
