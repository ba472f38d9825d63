/*
 * Lists the user's vehicles with VRM, type icon and optional nickname, and shows a tick on the one
 * whose id matches selectedVehicle. Each row is enabled only when its type and VRM pass the
 * optional filters. Every row's tap emits the vehicle through a PublishSubject obtained from
 * getVehicleClickSubject.
 */
package co.uk.zaltevel.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.model.Vehicle
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.UiUtils
import rx.subjects.PublishSubject

class VehicleAdapter(private val vehicles: ArrayList<Vehicle>, private val selectedVehicle: Vehicle?, private val vehicleTypes: Array<String>?, private val vehicleNames: Array<String>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val vehicleClickListener: PublishSubject<Vehicle> = PublishSubject.create()

    private fun onVehicleClick(vehicle: Vehicle, view: View) {
        vehicleClickListener.onNext(vehicle)
    }

    override fun getItemCount(): Int {
        return vehicles.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as VehicleViewHolder
        val vehicle = vehicles[position]

        holder.vrmText.text = vehicle.vrm

        // The match is on vehicleId rather than object identity, so a separate instance of the
        // selected vehicle still gets the tick.
        val isSelected = selectedVehicle?.vehicleId == vehicle.vehicleId
        holder.selectedIcon.visibility = if(isSelected) View.VISIBLE else View.GONE

        val vehicleIconRes = UiUtils.getVehicleIcon(vehicle.vehicleType)

        holder.typeImage.setImageResource(vehicleIconRes)
        // The drawable resource id is also stored as the view's tag, so it can be read back from
        // the view later.
        holder.typeImage.tag = vehicleIconRes

        if(vehicle.nickname != null && vehicle.nickname!!.isNotEmpty()) {
            holder.descriptionText.text = vehicle.nickname
            holder.descriptionText.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the space the nickname would take.
            holder.descriptionText.visibility = View.INVISIBLE
        }

        // Enabled when the type is allowed and, if a VRM list is given, the VRM is in it
        var enabled = vehicleTypes == null || vehicleTypes.isEmpty() or vehicleTypes.contains(vehicle.vehicleType)

        // This narrows the type result, e.g. with vehicleTypes ["car"] and no VRM list a car is
        // enabled and a van is not, and adding VRM list ["AB12"] also disables a car with any
        // other VRM. A null or empty vehicleTypes allows every type, and `or` evaluates both of
        // its sides.
        if(vehicleNames != null && vehicleNames.isNotEmpty()) {
            enabled = enabled && vehicleNames.contains(vehicle.vrm)
        }

        // Only the enabled state changes here; the click listener below is attached to every row
        // either way.
        holder.itemView.isEnabled = enabled

        holder.itemView.setOnClickListener { onVehicleClick(vehicle, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VehicleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.book_parking_choose_vehicle_item, parent, false))
    }

    fun getVehicleClickSubject(): PublishSubject<Vehicle> {
        return vehicleClickListener
    }

    internal inner class VehicleViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        val typeImage: ImageView = root.findViewById(R.id.vehicle_type_image)
        val vrmText: TextView = root.findViewById(R.id.vehicleVrm)
        val descriptionText: TextView = root.findViewById(R.id.vehicleDescription)
        val selectedIcon: ImageView = root.findViewById(R.id.vehicleSelected)
    }
}
