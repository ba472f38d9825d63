/*
 * Shows the user's vehicles in a RecyclerView, marks one as selected and publishes taps through a
 * LiveData. The host fills it with setVehicles, may preselect with setSelectedVehicle and may
 * narrow the choice with setVrmFilter; each setter redraws all rows. Each row is enabled only if
 * the vehicle's type is in the constructor's restriction array and its VRM is in the filter, where
 * a null or empty list places no limit. A tap stores the vehicle as selected, redraws, and then
 * sets it as the LiveData value.
 */
package co.uk.zaltevel.android.firstBooking.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.account.model.Vehicle
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.VehicleFormatter

/**
 * A null or empty array allows every vehicle type.
 */
class FirstBookingVehicleAdapter(
        private val vehicleRestrictions: Array<String>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val vehicleSelections: MutableLiveData<Vehicle> = MutableLiveData()
    val selectionEvents: LiveData<Vehicle>
        get() = vehicleSelections
    private var vehicles: ArrayList<Vehicle>? = null
    private var selectedVehicle: Vehicle? = null
    private val vehicleDescriptions = VehicleFormatter()
    /**
     * A null or empty list allows every VRM.
     */
    private var vrmFilter: List<String>? = null

    fun setVrmFilter(vrmFilter: List<String>?) {
        this.vrmFilter = vrmFilter
        notifyDataSetChanged()
    }

    fun setSelectedVehicle(vehicle: Vehicle?) {
        selectedVehicle = vehicle
        notifyDataSetChanged()
    }

    fun setVehicles(vehicles: ArrayList<Vehicle>?) {
        this.vehicles = vehicles
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // A null list yields no rows, so onBindViewHolder never runs against it.
        return vehicles?.size ?: 0
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        viewHolder as VehicleViewHolder
        val vehicle = vehicles!![i]
        val vehicleDescription = vehicleDescriptions.describeVehicle(viewHolder.itemView.context, vehicle)
        // Matched by vehicleId, so a selected Vehicle from another list instance still ticks the
        // row with the same id.
        val isSelected = selectedVehicle?.vehicleId == vehicle.vehicleId
        // A vehicle is only selectable if its type is allowed and, when a VRM filter is set, its VRM is listed
        var enabled = true
        // With restrictions ["car"], a vehicle whose vehicleType is "van" is disabled here; the
        // VRM check below can only disable further, never re-enable.
        vehicleRestrictions?.let {
            if (it.isNotEmpty()) {
                enabled = it.contains(vehicle.vehicleType)
            }
        }
        vrmFilter?.let {
            val filterList = if (it.isNotEmpty()) it else null
            filterList?.let { list ->
                if (!list.contains(vehicle.vrm)) {
                    enabled = false
                }
            }
        }
        viewHolder.vehicleTypeIcon.setImageResource(UiUtils.getVehicleIcon(vehicle.vehicleType))
        viewHolder.vrmText.text = vehicle.vrm
        viewHolder.descriptionText.text = vehicleDescription
        viewHolder.descriptionText.visibility = if (vehicleDescription.isNotEmpty()) View.VISIBLE else View.GONE
        viewHolder.selectedIcon.visibility = if (isSelected) View.VISIBLE else View.GONE
        viewHolder.itemView.isActivated = isSelected
        viewHolder.itemView.tag = vehicle
        viewHolder.itemView.setOnClickListener { onVehicleClick(it) }
        // Android does not deliver clicks to a disabled view, so restricted or filtered-out
        // vehicles cannot be selected.
        viewHolder.itemView.isEnabled = enabled
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return VehicleViewHolder(LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_first_booking_vehicle, viewGroup, false))
    }

    /**
     * The tag set in onBindViewHolder identifies the tapped vehicle; the LiveData value is set
     * last, after the rows show the new selection.
     */
    private fun onVehicleClick(view: View) {
        val vehicle = view.tag as Vehicle?
        vehicle?.let {
            selectedVehicle = it
            notifyDataSetChanged()
            vehicleSelections.value = it
        }
    }

    inner class VehicleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val vehicleTypeIcon: ImageView = view.findViewById(R.id.vehicle_type)
        val vrmText: TextView = view.findViewById(R.id.vrm)
        val descriptionText: TextView = view.findViewById(R.id.vehicle_description)
        val selectedIcon: ImageView = view.findViewById(R.id.vehicle_selected)
    }
}
