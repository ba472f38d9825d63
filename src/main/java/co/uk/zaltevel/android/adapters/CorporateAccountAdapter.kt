/*
 * Shows a list of JobType entries as RecyclerView rows, each row giving only the entry's name in
 * its account_name text view. The list may be null, which counts as zero rows, and assigning a new
 * list through the property redraws every row.
 */
package co.uk.zaltevel.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.model.JobType
import co.uk.zaltevel.android.R

class CorporateAccountAdapter(list: ArrayList<JobType>? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	/**
	 * Setting this replaces the whole list and calls notifyDataSetChanged, so the view redraws
	 * from the new list.
	 */
	var corporateAccountsList: ArrayList<JobType>? = list
		set(list) {
			field = list
			notifyDataSetChanged()
		}

	override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(viewGroup.context)
				.inflate(R.layout.item_payment_corporate_account, viewGroup, false)
		return CorporateAccountViewHolder(view)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val corporateAccountHolder = holder as CorporateAccountViewHolder
		val account = corporateAccountsList!![position]
		corporateAccountHolder.accountNameView.text = account.name
	}

	override fun getItemCount(): Int {
		return if (corporateAccountsList == null) 0 else corporateAccountsList!!.size
	}

	inner class CorporateAccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val accountNameView: TextView = view.findViewById(R.id.account_name)
	}

}
