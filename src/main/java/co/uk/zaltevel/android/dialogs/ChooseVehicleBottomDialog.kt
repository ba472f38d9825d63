/*
 * A single inner adapter reads the vehicles and selectedVehicle fields directly. Their setters
 * call notifyDataSetChanged, so the list redraws whenever either changes, even before the view
 * exists. vehicleNames and showAddVehicle are read only in onCreateView, so changing them after
 * the view is built has no effect on it. A row tap goes through onVehicleClicked, which moves the
 * tick and then emits and dismisses. The cancel button is wired only once the dialog shows and its
 * sheet view is found.
 */
package co.uk.zaltevel.android.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.model.Vehicle
import co.uk.zaltevel.android.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import rx.subjects.PublishSubject

/**
 * Bottom sheet listing the account's vehicles with the selected one marked. Picking a vehicle
 * emits it on selectSubject; the add-vehicle row, shown when showAddVehicle is set, emits on
 * cancelSubject. Either closes the sheet. The values may be set before or after it is shown.
 */
class ChooseVehicleBottomDialog : BottomSheetDialogFragment() {

    val selectSubject: PublishSubject<Vehicle> = PublishSubject.create()
    /**
     * Void? carries no data: the add row sends null, and only the event matters.
     */
    val cancelSubject: PublishSubject<Void?> = PublishSubject.create()

    var vehicles: ArrayList<Vehicle>? = null
        set(value) {
            field = value
            // adapter is created with the fragment, so this call works before any view is
            // attached.
            adapter.notifyDataSetChanged()
        }
    var selectedVehicle: Vehicle? = null
        set(value) {
            field = value
            adapter.notifyDataSetChanged()
        }
    /** The vehicle types the location allows, shown above the list. */
    var vehicleNames: Array<String>? = null
    /**
     * Read once when the view is created, to pick VISIBLE or GONE for the add-vehicle row.
     */
    var showAddVehicle: Boolean = false

    private val adapter = VehicleAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.choose_vehicle_bottom_dialog, container, false)
        val restrictions = view.findViewById<TextView>(R.id.vehicle_restrictions)
        val names = vehicleNames
        // A null or empty array leaves the restrictions text at its layout visibility. ["Car",
        // "Van"] is formatted into the string as "Car, Van".
        if (!names.isNullOrEmpty()) {
            restrictions.text = getString(R.string.choose_vehicle_restrictions, names.joinToString(", "))
            restrictions.visibility = View.VISIBLE
        }
        val list = view.findViewById<RecyclerView>(R.id.vehicles_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        val addVehicle = view.findViewById<View>(R.id.vehicle_list_add)
        addVehicle.visibility = if (showAddVehicle) View.VISIBLE else View.GONE
        addVehicle.setOnClickListener {
            cancelSubject.onNext(null)
            dismiss()
        }
        val cancelButton = view.findViewById<View>(R.id.cancelButton)
        dialog?.setOnShowListener { shown ->
            val sheet = (shown as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
            if (sheet != null) {
                // The sheet opens fully expanded rather than peeking.
                BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
                // The listener is handed the sheet view found above.
                cancelButton.setOnClickListener(ChooseVehicleHideOnClickListener(sheet))
            }
        }
        return view
    }

    private fun onVehicleClicked(vehicle: Vehicle) {
        // Assigning through the setter refreshes the tick before the sheet closes.
        selectedVehicle = vehicle
        selectSubject.onNext(vehicle)
        dismiss()
    }

    private inner class VehicleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * A null list gives zero rows, so the !! in onBindViewHolder is reached only when the list
         * is set.
         */
        override fun getItemCount() = vehicles?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_choose_vehicle, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val vehicle = vehicles!![position]
            holder.itemView.findViewById<TextView>(R.id.vehicle_reg_no).text = vehicle.vrm
            holder.itemView.findViewById<TextView>(R.id.vehicle_name).text = vehicle.nickname
            holder.itemView.findViewById<View>(R.id.vehicle_selected).visibility =
                if (vehicle.vehicleId != null && vehicle.vehicleId == selectedVehicle?.vehicleId) View.VISIBLE else View.INVISIBLE
            // The listener captures the vehicle bound here; a rebind replaces it with the new
            // row's vehicle.
            holder.itemView.setOnClickListener { onVehicleClicked(vehicle) }
        }
    }

    @Keep
    companion object
}
