/*
 * Shows each vehicle of a caller-supplied list as a row with a formatted title, its VRM and a
 * disconnect button, and turns taps on that button into Vehicle events on vehicleClickSubject.
 * Each bind puts the row's Vehicle in the button's tag, and the shared click handler reads it back
 * from there. The adapter keeps the caller's ArrayList itself and calls no notify method, so a
 * changed list is only shown after the list is rebound.
 */
package co.uk.zaltevel.android.connectedAccounts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.model.Vehicle
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.VehicleFormatter
import rx.subjects.PublishSubject

/**
 * A RecyclerView adapter for managing a list of vehicles attached to a given connection.
 */
class ConnectedVehiclesAdapter(
    context: Context,
    connectedVehicles: ArrayList<Vehicle>
) : RecyclerView.Adapter<ConnectedVehiclesAdapter.VehicleViewHolder>() {
    private val context: Context
    private val connectedVehicles: ArrayList<Vehicle>
    private var vehicleFormatter: VehicleFormatter

    /**
     * Emits the Vehicle whose disconnect button was tapped; being a PublishSubject, it delivers
     * only clicks made after a subscriber attaches.
     */
    val vehicleClickSubject: PublishSubject<Vehicle>

    /**
     * The cast depends on onBindViewHolder having set this view's tag to a Vehicle.
     */
    private fun onVehicleClick(view: View) {
        vehicleClickSubject.onNext(view.tag as Vehicle)
    }

    override fun getItemCount(): Int {
        return connectedVehicles.size
    }

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        val vehicle = connectedVehicles[position]
        holder.titleView.text = vehicleFormatter.formatMakeAndModel(
            context,
            vehicle.make, vehicle.colour
        )
        holder.vrmView.text = vehicle.vrm
        // Rebinding a recycled holder replaces both tag and listener, so a click always reports
        // the vehicle currently shown in that row.
        holder.disconnectButton.tag = vehicle
        holder.disconnectButton.setOnClickListener { onVehicleClick(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        return VehicleViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_connected_vehicle_deletable, parent, false)
        )
    }

    inner class VehicleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleView: TextView
            private set
        var vrmView: TextView
            private set
        var disconnectButton: ImageView
            private set

        init {
            // Views are looked up once per holder here, so onBindViewHolder only assigns values.
            titleView = itemView.findViewById(R.id.title)
            vrmView = itemView.findViewById(R.id.vrm)
            disconnectButton = itemView.findViewById(R.id.disconnect)
        }
    }

    /**
     * The subject is created when the adapter is constructed, so callers can subscribe before the
     * first bind.
     */
    init {
        this.context = context
        this.connectedVehicles = connectedVehicles
        vehicleFormatter = VehicleFormatter()
        vehicleClickSubject = PublishSubject.create()
    }
}
