/*
 * Shows a nullable list of MfaOption as RecyclerView rows. Each bound row gets a click listener
 * that sets the selected LiveData, so observers of selectedOption see the last tapped option.
 */
package mfaadapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import ctt.uk.co.api.zaltevel.rest.models.data.MfaOption

/**
 * The ways a login code can be sent, one row each (label and where it goes). A tapped row is
 * posted to selectedOption.
 */
class MfaOptionAdapter(options: List<MfaOption>?) : RecyclerView.Adapter<MfaOptionAdapter.OptionHolder>() {

    /**
     * A null list becomes empty, so getItemCount gives zero rows instead of failing.
     */
    private val options = options.orEmpty()
    private val selected = MutableLiveData<MfaOption>()

    /**
     * Read-only view of selected, so only row taps change the selection.
     */
    val selectedOption: LiveData<MfaOption> = selected

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder =
        OptionHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mfa_option, parent, false))

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val option = options[position]
        // A row with no label shows the method name instead.
        holder.label.text = option.label ?: option.method
        holder.destination.text = option.destination
        // Set again on every bind, so a recycled row reports the option at its current position,
        // not its earlier one.
        holder.itemView.setOnClickListener { selected.value = option }
    }

    override fun getItemCount(): Int = options.size

    class OptionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.option_label)
        val destination: TextView = view.findViewById(R.id.option_destination)
    }
}
