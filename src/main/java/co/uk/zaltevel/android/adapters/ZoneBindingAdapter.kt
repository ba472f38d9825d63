/*
 * Lists parking zones through view binding, showing each zone's number and name, and emits the
 * tapped zone on clickSubject, an Rx PublishSubject, by reading it back from the row's tag.
 */
package co.uk.zaltevel.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.model.ParkingZone
import co.uk.zaltevel.android.binding.PermitSubzoneItemBinding
import rx.subjects.PublishSubject

class ZoneBindingAdapter(private val zones: ArrayList<ParkingZone>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	/**
	 * Reassigned on each onCreateViewHolder call, so it holds the binding inflated last; binding
	 * itself reads each holder's own binding.
	 */
	private lateinit var binding : PermitSubzoneItemBinding
	val clickSubject: PublishSubject<ParkingZone> = PublishSubject.create()

	override fun getItemCount() = zones.size

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		binding = PermitSubzoneItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
		return ZoneBindingViewHolder(binding)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val zoneHolder = holder as ZoneBindingViewHolder
		val zone = zones[position]

		zoneHolder.binding.zoneNumberText.text = zone.zoneNumber
		zoneHolder.binding.zoneNameText.text = zone.zoneName

		zoneHolder.itemView.tag = zone
		zoneHolder.itemView.setOnClickListener { notifyZoneClicked(it) }
	}

	private fun notifyZoneClicked(view: View) {
		clickSubject.onNext(view.tag as ParkingZone)
	}

	/**
	 * The holder keeps its binding, so onBindViewHolder can reach the text views without
	 * findViewById.
	 */
	class ZoneBindingViewHolder(val binding: PermitSubzoneItemBinding) : RecyclerView.ViewHolder(binding.rootView)
}
