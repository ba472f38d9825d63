/*
 * Holds VehicleItem rows and draws each one with its registration, a type icon and a check box
 * that mirrors isSelected. Tap handling lives in VehicleCheckToggleListener, which is given the
 * item and its holder.
 */
package co.uk.zaltevel.android.autopay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.UiUtils

/**
 * Lists the account's vehicles with a tick box each; a tap flips the vehicle's selection.
 */
class VehicleAdapter : RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder>() {

    var items: ArrayList<VehicleItem> = ArrayList()
        private set

    fun setItems(items: ArrayList<VehicleItem>) {
        // The passed list is kept as it is, not copied, so the caller and the adapter share the
        // same VehicleItem objects.
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        return VehicleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_autopay_vehicle, parent, false))
    }

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        val item = items[position]
        holder.vrmText.text = item.vehicle.vrm
        holder.typeImage.setImageResource(UiUtils.getVehicleIcon(item.vehicle.vehicleType))
        // The check state and the listener are set on every bind, so a recycled row shows and acts
        // on its current vehicle, not the one it showed before.
        holder.checkBox.isChecked = item.isSelected
        holder.itemView.setOnClickListener(VehicleCheckToggleListener(item, holder))
    }

    class VehicleViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val typeImage: ImageView = root.findViewById(R.id.vehicle_type_image)
        val vrmText: TextView = root.findViewById(R.id.vehicleVrm)
        val checkBox: CheckBox = root.findViewById(R.id.vehicle_selected)
    }
}
