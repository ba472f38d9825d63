/*
 * Shows parking zones in ParkingCardViewHolder rows and reports two kinds of taps through separate
 * Rx PublishSubjects. A tap on the row emits on locationClickedListener, and a tap on the ULEZ
 * button emits on ulezClickedListener. Both handlers read the zone back from the tag of the tapped
 * view, which onBindViewHolder sets on both the row and the button.
 */
package co.uk.zaltevel.android.adapters

import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.model.ParkingZone
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.chooseLocation.ParkingCardViewHolder
import co.uk.zaltevel.android.utils.ZoneUtils
import rx.subjects.PublishSubject

class ZoneAdapter(private var zoneList: ArrayList<ParkingZone>, private var currentLocation: Location?, private val isUlezFeatureEnabled: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var zoneUtils = ZoneUtils()


    val locationClickedListener: PublishSubject<ParkingZone> = PublishSubject.create()
    val ulezClickedListener: PublishSubject<ParkingZone> = PublishSubject.create()


    override fun getItemCount() = zoneList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val zoneHolder = holder as ParkingCardViewHolder

        val zone = zoneList[position]
        zoneHolder.bind(zone)

        zoneHolder.bindAvailability(zone)

        zoneHolder.itemView.tag = zone

        // The distance is set only when a current location was passed to the constructor.
        currentLocation?.let {
            zoneHolder.setDistance(it, zone)
        }

        // The ULEZ button only shows for ULEZ zones when the feature is enabled
        zoneHolder.ulezButton?.tag = zone
        // The safe calls skip every button step when the holder's ulezButton is null.
        zoneHolder.ulezButton?.visibility = if (isUlezFeatureEnabled && zoneUtils.isUlezZone(zone)) View.VISIBLE else View.GONE

        zoneHolder.ulezButton?.setOnClickListener{ notifyUlezClicked(it)}
        zoneHolder.itemView.setOnClickListener { notifyLocationClicked(it) }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_parking_block, parent, false)
        return ParkingCardViewHolder(view)
    }

    private fun notifyLocationClicked(view: View) {
        locationClickedListener.onNext(view.tag as ParkingZone?)
    }

    private fun notifyUlezClicked(view: View){
        ulezClickedListener.onNext(view.tag as ParkingZone)
    }
}
