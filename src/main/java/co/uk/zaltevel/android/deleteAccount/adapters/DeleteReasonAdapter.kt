/*
 * Shows account-deletion reasons as a single-choice list and publishes each chosen reason. The
 * adapter keeps one selected position; a row click refreshes the old and the new row so that only
 * the selected row shows its icon. It then emits the reason on selectionSubject for subscribers.
 */
package co.uk.zaltevel.android.deleteAccount.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import app.account.model.DeleteAccountReason
import rx.subjects.PublishSubject

class DeleteReasonAdapter(private val reasons: List<DeleteAccountReason>) :
    RecyclerView.Adapter<DeleteReasonAdapter.ReasonViewHolder>() {

    /**
     * Emits on every click, including a repeat click on the row already selected; only subscribers
     * present at that moment receive it.
     */
    val selectionSubject: PublishSubject<DeleteAccountReason> = PublishSubject.create()

    /**
     * Starts unselected, so no row shows its icon on first display.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    override fun getItemCount(): Int = reasons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder =
        ReasonViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_delete_account_reason,
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {
        holder.reasonText.text = reasons[position].name
        holder.selectedIcon.visibility =
            if (selectedPosition == position) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            onReasonClicked(holder, reasons[position], it)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onReasonClicked(holder: ReasonViewHolder, reason: DeleteAccountReason, view: View) {
        // The old row must be refreshed before selectedPosition is overwritten, or its icon would
        // stay visible.
        notifyItemChanged(selectedPosition)
        // Reads the holder's current position rather than the captured bind position, which can go
        // stale after the list changes.
        selectedPosition = holder.adapterPosition
        notifyItemChanged(selectedPosition)
        selectionSubject.onNext(reason)
    }

    class ReasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val reasonText: TextView = itemView.findViewById(R.id.reason_text_view)
        val selectedIcon: ImageView = itemView.findViewById(R.id.reason_selected)
    }
}
