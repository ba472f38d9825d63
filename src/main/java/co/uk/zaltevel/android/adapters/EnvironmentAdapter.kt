/*
 * Shows counties as tappable rows in the environment item layout, each labelled with the county's
 * county text. A tap pushes the county into a PublishSubject from getSelectionSubject, so only
 * subscribers attached before the tap receive it.
 */
package co.uk.zaltevel.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.model.County
import co.uk.zaltevel.android.R
import rx.subjects.PublishSubject

class EnvironmentAdapter(context: Context, private val addressCounties: ArrayList<County>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val selectionPublishSubject: PublishSubject<County> = PublishSubject.create()

    private fun onCountyClick(county: County, view: View) {
        selectionPublishSubject.onNext(county)
    }

    fun getSelectionSubject(): PublishSubject<County> {
        return selectionPublishSubject
    }

    override fun getItemCount(): Int {
        // The adapter reads the caller's list directly, so an addition or removal shows only after
        // the owner calls a notify method.
        return addressCounties.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as EnvironmentViewHolder
        val county = addressCounties[position]
        holder.nameText.text = county.county

        // Rebinding replaces any listener left from the recycled row's earlier county.
        holder.itemView.setOnClickListener { onCountyClick(county, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EnvironmentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_environment, parent, false))
    }


    internal class EnvironmentViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        val nameText: TextView = root.findViewById(R.id.environment_name)

    }
}
