/*
 * Card rows come first, one for each item, and a single add-card row is always last. Tapping a
 * card moves the tick to it locally before emitting it on selectClicks, while tapping the last row
 * emits null on addCardClicks. setItems swaps the list but keeps the selected card.
 */
package co.uk.zaltevel.android.autopay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.model.PaymentCard
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.CardUtils
import rx.subjects.PublishSubject

/**
 * Lists the cards AutoPay can charge, the selected one ticked, and ends with an "add card" row.
 * Taps go out through selectClicks and addCardClicks.
 */
class PaymentMethodAdapter(cards: List<PaymentCard>, private var selectedCard: PaymentCard?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<PaymentCard> = cards
        private set

    val selectClicks: PublishSubject<PaymentCard> = PublishSubject.create()
    val addCardClicks: PublishSubject<Void?> = PublishSubject.create()

    private val cardUtils = CardUtils()

    fun setItems(cards: List<PaymentCard>) {
        items = cards
        notifyDataSetChanged()
    }

    /**
     * One extra row is added for the add-card entry: two cards give three rows, and position 2 is
     * the add row.
     */
    override fun getItemCount(): Int = items.size + 1

    /**
     * View type 0 is a card and 1 is the add row; onCreateViewHolder and onBindViewHolder both
     * rely on this split.
     */
    override fun getItemViewType(position: Int): Int = if (position < items.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            CardViewHolder(inflater.inflate(R.layout.item_autopay_payment_card, parent, false))
        } else {
            AddCardViewHolder(inflater.inflate(R.layout.item_autopay_add_card, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CardViewHolder) {
            val card = items[position]
            holder.label.text = cardUtils.formatCardLabel(holder.itemView.context, card)
            // Cards are matched by their id, since the registration's card is another instance.
            holder.tick.visibility = if (selectedCard?.cardId == card.cardId) View.VISIBLE else View.INVISIBLE
            holder.itemView.setOnClickListener {
                // The whole list is redrawn so the previous card's tick is cleared, and then the
                // card is emitted to subscribers.
                selectedCard = card
                notifyDataSetChanged()
                selectClicks.onNext(card)
            }
        } else {
            // The subject carries no data, so null is the only value emitted.
            holder.itemView.setOnClickListener { addCardClicks.onNext(null) }
        }
    }

    class CardViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val label: TextView = root.findViewById(R.id.payment_method_title)
        val tick: ImageView = root.findViewById(R.id.payment_method_selected)
    }

    class AddCardViewHolder(root: View) : RecyclerView.ViewHolder(root)
}
