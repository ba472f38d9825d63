/*
 * Backs a RecyclerView that lists saved payment methods followed by one trailing "add" row.
 * Replacing paymentMethods or selectedCard rebinds every row. Binding a card row sets its label,
 * its icon and its selected and expired markers. Clicking a usable card stores it as selectedCard
 * and passes it to cardSelections.i. Clicking the add row calls addClicks.i with null.
 */
package co.uk.zaltevel.android.autopay.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import bindings.ItemAutoPayAddPaymentMethodBinding
import bindings.ItemAutoPayPaymentMethodBinding

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.CardExpiryDateValidator
import co.uk.zaltevel.android.utils.DialogUtils
import co.uk.zaltevel.android.utils.SubtitleFormatter

import jn.b_2

import payments.ServiceSubtitle

import viewholders.AutoPayPaymentViewHolder

class AutoPayPaymentAdapter(
    initialPaymentMethods: List<ServiceSubtitle>?
) : RecyclerView.Adapter<AutoPayPaymentViewHolder>() {

    val addClicks: b_2<Any> = b_2.a0()
    val cardSelections: b_2<ServiceSubtitle> = b_2.a0()

    private val paymentLabelFormatter = SubtitleFormatter()
    private val cardIconHelper = DialogUtils()

    /**
     * A null initial list becomes empty, so the add row is still shown.
     */
    var paymentMethods: List<ServiceSubtitle> = initialPaymentMethods ?: emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Rows compare each card to this value with ==, so it must equal an element of paymentMethods
     * to mark one.
     */
    var selectedCard: ServiceSubtitle? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * One extra row for the trailing add item. An empty list yields a single add row.
     */
    override fun getItemCount(): Int {
        return paymentMethods.size + 1
    }

    /**
     * The add row sits at index size. With 3 cards, positions 0 to 2 are cards and 3 is the add
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        when {
            position == paymentMethods.size -> return EXISTING_PAYMENT_METHODS_MAX_COUNT_ADD_VIEW_TYPE
        }

        return EXISTING_PAYMENT_METHODS_VIEW_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutoPayPaymentViewHolder {
        if (viewType == EXISTING_PAYMENT_METHODS_VIEW_TYPE) {
            val binding = ItemAutoPayPaymentMethodBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return AutoPayPaymentViewHolder.PaymentMethod(binding)
        } else {
            val binding: ItemAutoPayAddPaymentMethodBinding =
                ItemAutoPayAddPaymentMethodBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return AutoPayPaymentViewHolder.AddPaymentMethod(binding)
        }
    }

    override fun onBindViewHolder(holder: AutoPayPaymentViewHolder, position: Int) {
        if (holder is AutoPayPaymentViewHolder.PaymentMethod) {
            val context = holder.binding.root.context
            val card = paymentMethods[position]
            val isSelectedCard = selectedCard == card
            // A card counts as expired only when the validator reports card_expiry_in_the_past.
            // Any other validator error leaves the card selectable.
            val validator = CardExpiryDateValidator(card.expiryDate, '-')
            val isExpiredCard =
                validator.errorResId == R.string.card_expiry_in_the_past

            holder.binding.paymentMethodName.text = paymentLabelFormatter.format(context, card)
            holder.binding.paymentMethodIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    context, cardIconHelper.getCardIcon(card)
                )
            )

            val button = holder.binding.root
            button.isEnabled = !isExpiredCard
            // Expired cards are disabled, de-activated and have their listener cleared. Recycled
            // holders could otherwise keep the state or listener of an earlier card.
            if (isExpiredCard) {
                button.isActivated = false
                button.setOnClickListener(null)
            } else {
                button.isActivated = isSelectedCard
                // The selectedCard setter already rebinds all rows. The position used here is the
                // one captured at bind time.
                button.setOnClickListener {
                    selectedCard = card
                    cardSelections.i(card)
                    notifyItemChanged(position)
                }
            }

            val selectedBackground = holder.binding.paymentMethodSelected
            selectedBackground.visibility = if (isSelectedCard) View.VISIBLE else View.GONE

            val errorView = holder.binding.paymentExpired
            errorView.visibility = if (!isExpiredCard) View.GONE else View.VISIBLE
        } else if (holder is AutoPayPaymentViewHolder.AddPaymentMethod) {
            // This row passes no data, only null.
            holder.binding.root.setOnClickListener {
                addClicks.i(null)
            }
        }
    }

    @Keep
    companion object {
        private const val EXISTING_PAYMENT_METHODS_VIEW_TYPE = 0
        private const val EXISTING_PAYMENT_METHODS_MAX_COUNT_ADD_VIEW_TYPE = 1
    }

}
