/*
 * Lists address types as tappable rows, labelling each with the text of its string resource id.
 * The tapped type is emitted through a PublishSubject that callers get from getSelectionSubject,
 * and subscribers attached later miss earlier taps. Rows reuse the environment item layout and its
 * name text view.
 */
package co.uk.zaltevel.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.model.AddressType
import rx.subjects.PublishSubject

class AddressTypeAdapter (private val context: Context, private val addressTypes: Array<AddressType>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val selectionPublishSubject: PublishSubject<AddressType> = PublishSubject.create()

    private fun onAddressTypeClick(addressType: AddressType, view: View) {
        selectionPublishSubject.onNext(addressType)
    }

    fun getSelectionSubject(): PublishSubject<AddressType> {
        return selectionPublishSubject
    }

    override fun getItemCount(): Int {
        return addressTypes.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as AddressTypeViewHolder
        val addressType = addressTypes[position]
        // The stored context resolves the string resource id, so the label comes from the app's
        // resources for the current configuration.
        holder.nameText.text = context.getString(addressType.nameStringId)

        // Each bind replaces the row's listener, so a recycled view emits the type now at this
        // position, not the one bound before.
        holder.itemView.setOnClickListener { onAddressTypeClick(addressType, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AddressTypeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_environment, parent, false))
    }

    internal class AddressTypeViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        val nameText: TextView = root.findViewById(R.id.environment_name)

    }
}
