/*
 * Backs a RecyclerView that lists AutoPay vehicles followed by one trailing "add vehicle" row.
 * Selection is stored in each AutoPayVehicle's isSelected flag rather than in the adapter.
 * Clicking a row flips that flag on the item in place and rebinds every row, so several vehicles
 * can be selected together. Clicking the add row calls vehicleClicks.i with null.
 */
package co.uk.zaltevel.android.autopay.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView

import bindings.ItemAutoPayAddVehicleBinding
import bindings.ItemAutoPayVehicleBinding

import co.uk.zaltevel.android.utils.VehicleDescriptionFormatter
import co.uk.zaltevel.android.utils.DialogUtils

import jn.b_2

import vehicles.AutoPayVehicle

import viewholders.AutoPayVehicleViewHolder

class AutoPayVehicleAdapter(initialVehicles: List<AutoPayVehicle>?) :
    RecyclerView.Adapter<AutoPayVehicleViewHolder>() {

    val vehicleClicks: b_2<Any> = b_2.a0()

    private val descriptionFormatter = VehicleDescriptionFormatter()

    /**
     * A null initial list becomes empty, leaving only the add row.
     */
    var vehicles: List<AutoPayVehicle> = initialVehicles ?: emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * One extra row for the trailing add item.
     */
    override fun getItemCount(): Int {
        return vehicles.size + 1
    }

    /**
     * The index equal to vehicles.size is the add row. Every lower index maps to a vehicle.
     */
    override fun getItemViewType(position: Int): Int {
        when {
            position == vehicles.size -> return EXISTING_VEHICLE_MAX_COUNT_ADD_VIEW_TYPE
        }

        return EXISTING_VEHICLE_VIEW_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutoPayVehicleViewHolder {
        if (viewType == EXISTING_VEHICLE_VIEW_TYPE) {
            val binding: ItemAutoPayVehicleBinding =
                ItemAutoPayVehicleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return AutoPayVehicleViewHolder.Vehicle(binding)
        } else {
            val binding: ItemAutoPayAddVehicleBinding =
                ItemAutoPayAddVehicleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return AutoPayVehicleViewHolder.AddVehicle(binding)
        }
    }

    override fun onBindViewHolder(holder: AutoPayVehicleViewHolder, position: Int) {
        if (holder is AutoPayVehicleViewHolder.Vehicle) {
            val context = holder.binding.root.context
            // With an empty list, the holder is left unbound instead of indexing into the list.
            val item = when {
                vehicles.isNotEmpty() -> vehicles[position]
                else -> {
                    return
                }
            }

            val description =
                descriptionFormatter.format(context, item.vehicle)
            // The row title is the registration. The formatted description fills the secondary
            // line.
            holder.binding.vehicleName.text = item.vehicle.registration
            val imageDrawable =
                DialogUtils.getVehicleIcon(item.vehicle.vehicleType)
            holder.binding.vehicleIcon.setImageDrawable(
                g.a_2.b(context, imageDrawable)
            )
            val descriptionView = holder.binding.vehicleDescription
            // The description view is hidden when the formatter returns null or empty, so no blank
            // line is left.
            descriptionView.visibility =
                if (description.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            descriptionView.text = description

            val errorView = holder.binding.vehicleSelected
            errorView.visibility = if (!item.isSelected) View.GONE else View.VISIBLE

            val button = holder.binding.root
            // Every vehicle row is activated. Only isSelected varies, mirroring the item's flag.
            button.isActivated = true
            button.isSelected = item.isSelected
            // The flag is changed on the list element itself, so the vehicles setter never runs.
            // That is why notifyDataSetChanged is called here by hand.
            button.setOnClickListener {
                item.isSelected = !item.isSelected
                notifyDataSetChanged()
                return@setOnClickListener
            }
        } else if (holder is AutoPayVehicleViewHolder.AddVehicle) {
            holder.binding.root.setOnClickListener { vehicleClicks.i(null) }
            return
        }
        return
    }

    @Keep
    companion object {
        private const val EXISTING_VEHICLE_VIEW_TYPE = 0
        private const val EXISTING_VEHICLE_MAX_COUNT_ADD_VIEW_TYPE = 1
    }

}
