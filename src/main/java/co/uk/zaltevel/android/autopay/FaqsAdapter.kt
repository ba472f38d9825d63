/*
 * Binds a fixed list of (question, answer) pairs to item_autopay_faq rows. The first of each pair
 * goes to the title view and the second to the description view, and the row count is the list
 * size.
 */
package co.uk.zaltevel.android.autopay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R

/**
 * The AutoPay questions and answers, one (question, answer) pair a row.
 */
class FaqsAdapter(private val faqs: List<Pair<String, String>>) : RecyclerView.Adapter<FaqsAdapter.FaqViewHolder>() {

    override fun getItemCount(): Int = faqs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself.
        return FaqViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_autopay_faq, parent, false))
    }

    override fun onBindViewHolder(holder: FaqViewHolder, position: Int) {
        holder.question.text = faqs[position].first
        holder.answer.text = faqs[position].second
    }

    class FaqViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val question: TextView = root.findViewById(R.id.title)
        val answer: TextView = root.findViewById(R.id.description)
    }
}
