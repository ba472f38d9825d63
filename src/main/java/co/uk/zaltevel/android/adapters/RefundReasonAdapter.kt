/*
 * Lists refund reasons by their description and emits the tapped RefundReason through
 * cardClickedListener, an Rx PublishSubject. The list is fixed at construction and has no setter,
 * so the rows change only if that same list object is changed elsewhere.
 */
package co.uk.zaltevel.android.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.model.RefundReason
import co.uk.zaltevel.android.R
import rx.subjects.PublishSubject

class RefundReasonAdapter(private var refundReasons: ArrayList<RefundReason>, activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	val cardClickedListener: PublishSubject<RefundReason> = PublishSubject.create()

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return RefundReasonViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_refund_reason, parent, false))
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val refundHolder = holder as RefundReasonViewHolder
		val refundReason = refundReasons[position]
		refundHolder.reasonTextView.text = refundReason.description
		// The listener captures the reason bound at this moment, so the emitted value comes from
		// the closure rather than from a view tag.
		refundHolder.itemView.setOnClickListener { notifyReasonClicked(refundReason, it) }
	}

	override fun getItemCount(): Int {
		return refundReasons.size
	}

	private fun notifyReasonClicked(reason: RefundReason, view: View) {
		cardClickedListener.onNext(reason)
	}

	class RefundReasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val reasonTextView: TextView = itemView.findViewById(R.id.reason_text_view)
	}
}
