/*
 * Shows a list of vehicles in a RecyclerView and turns taps into Rx events. Each bound row and its
 * star image carry their Vehicle in the view tag. The click listeners read that tag back and push
 * the Vehicle to rowClicks or favouriteClicks. Callers replace the whole list with setVehicles,
 * which triggers a full rebind.
 */
package co.uk.zaltevel.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.binding.VehicleItemBinding
import co.uk.zaltevel.android.utils.UiUtils
import ctt.uk.co.api.zaltevel.rest.models.data.Vehicle
import rx.subjects.PublishSubject
import java.util.ArrayList

class VehicleListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var vehicles = ArrayList<Vehicle>()
    /**
     * Overwritten by every onCreateViewHolder call, so it only reflects the most recently created
     * row; onBindViewHolder reads each holder's own binding instead.
     */
    private lateinit var binding: VehicleItemBinding
    /**
     * A PublishSubject emits only to current subscribers, so taps made before anyone subscribes
     * are not replayed.
     */
    val rowClicks: PublishSubject<Vehicle> = PublishSubject.create()
    val favouriteClicks: PublishSubject<Vehicle> = PublishSubject.create()

    fun onFavouriteClick(view: View) {
        // The cast relies on onBindViewHolder having stored this row's Vehicle in the view's tag.
        val vehicle = view.tag as Vehicle
        favouriteClicks.onNext(vehicle)
    }

    fun onRowClick(view: View) {
        val vehicle = view.tag as Vehicle
        rowClicks.onNext(vehicle)
    }

    fun setVehicles(vehicles: ArrayList<Vehicle>) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list
        // appear at the next bind; notifyDataSetChanged rebinds every row.
        this.vehicles = vehicles
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return vehicles.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val binding = (holder as VehicleViewHolder).binding
        val vehicle = vehicles[position]
        holder.itemView.tag = vehicle
        binding.preferredVehicleImage.tag = vehicle

        binding.vehicleTypeImage.setImageResource(UiUtils.getVehicleIcon(vehicle.vehicleType))
        binding.vrmText.text = vehicle.vrm
        binding.vehicleDescription.text = vehicle.nickname

        // Reset on every bind because a recycled row keeps whatever state its previous use left on
        // these views.
        binding.vehicleProgressBar.visibility = View.INVISIBLE
        binding.preferredVehicleImage.isClickable = true
        // A null hasCorpAccount counts as false and hides the icon, just as a null preferred shows
        // the empty star.
        binding.corporateIcon.visibility = if (vehicle.hasCorpAccount == true) View.VISIBLE else View.GONE
        binding.preferredVehicleImage.setImageResource(
                if (vehicle.preferred == true) R.drawable.star_filled_yellow else R.drawable.star_empty_grey)

        holder.itemView.setOnClickListener(View.OnClickListener { view -> onRowClick(view) })
        binding.preferredVehicleImage.setOnClickListener(View.OnClickListener { v -> onFavouriteClick(v) })
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        binding = VehicleItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        val viewHolder = VehicleViewHolder(binding)
        return viewHolder
    }

    class VehicleViewHolder(val binding: VehicleItemBinding) : RecyclerView.ViewHolder(binding.root)
}
