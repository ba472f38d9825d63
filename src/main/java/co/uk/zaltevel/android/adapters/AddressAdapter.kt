/*
 * Shows user addresses in a RecyclerView, one row each, with a type label, a comma-joined address
 * line and a tick on the selected row. The selection starts from the constructor and is replaced
 * when a row is tapped. Each tap is also pushed to selectionSubject. setAddresses swaps the whole
 * list and asks for a full rebind.
 */
package co.uk.zaltevel.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.model.UserAddress
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.model.AddressType
import co.uk.zaltevel.android.utils.AddressTypeMapper
import rx.subjects.PublishSubject

class AddressAdapter(private val context: Context, private var addresses: ArrayList<UserAddress>, private var selectedAddress: UserAddress?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val addressFormatter = AddressTypeMapper()
    /**
     * Emits the tapped address on every row click, including repeated taps on the same row.
     */
    val selectionSubject: PublishSubject<UserAddress> = PublishSubject.create<UserAddress>()

    /**
     * Replaces the list reference, not its contents, then redraws every row; the current selection
     * is kept.
     */
    fun setAddresses(list : ArrayList<UserAddress>){
        addresses = list
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return addresses.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = (holder as AddressViewHolder)

        val item = addresses[position]

        // A null type throws here. A type with no entry in AddressType.map leaves the type label
        // text as it is.
        val addressType = AddressType.map[item.type!!.toInt()]

        if (addressType != null) {
            viewHolder.addressTypeView.text = context.getString(addressType.nameStringId)
        }

        val view = viewHolder.addressDetailsView
        val builder = StringBuilder()
        if (!item.addressLine1.isNullOrEmpty()) {
            builder.append(item.addressLine1)
        }
        if (!item.addressLine2.isNullOrEmpty()) {
            if (builder.isNotEmpty()) builder.append(", ")
            builder.append(item.addressLine2)
        }
        if (!item.town.isNullOrEmpty()) {
            if (builder.isNotEmpty()) builder.append(", ")
            builder.append(item.town)
        }
        if (!item.county.isNullOrEmpty()) {
            if (builder.isNotEmpty()) builder.append(", ")
            builder.append(item.county)
        }
        if (!item.postcode.isNullOrEmpty()) {
            if (builder.isNotEmpty()) builder.append(", ")
            builder.append(item.postcode)
        }

        view.text = builder.toString()

        viewHolder.selectedTick.visibility = View.GONE
        if (selectedAddress != null) {
            // Compares the ids for equality. The tick is hidden first, then made visible
            // here.
            if (selectedAddress!!.id!! == item.id!!)
                viewHolder.selectedTick.visibility = View.VISIBLE
        }

        // A tap records the address as selected for later binds and emits it. No redraw is
        // requested here, so the ticks change on the next bind.
        viewHolder.itemView.setOnClickListener {
            selectedAddress = item
            selectionSubject.onNext(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_address, parent, false)
        return AddressViewHolder(view)
    }

    class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each lookup uses !!, so a layout without these ids throws when the holder is created.
         */
        val addressTypeView: TextView = itemView.findViewById<TextView>(R.id.addressType)!!

        val addressDetailsView: TextView = itemView.findViewById<TextView>(R.id.addressDetails)!!
        val selectedTick = itemView.findViewById<ImageView>(R.id.addressSelectedTick)!!
    }
}
