/*
 * Lists saved payment cards, each row showing an icon, a title built from the card type and last
 * digits with a marker on the default card, and a status line when the card has expired or expires
 * this month. A tap publishes the card from the row's tag through the selectedCard LiveData, which
 * callers can only read while the adapter writes the private MutableLiveData. The default card id
 * comes from AppPreferences, which is created on the first bind from the application context and
 * queried again on each bind.
 */
package co.uk.zaltevel.android.adapters

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.account.model.PaymentCard
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.managers.AppPreferences
import co.uk.zaltevel.android.utils.CardExpiryValidator
import co.uk.zaltevel.android.utils.UiUtils
import java.util.Calendar

class PaymentCardAdapter2(list: ArrayList<PaymentCard>? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	private val _selectedCard = MutableLiveData<PaymentCard>()
	val selectedCard: LiveData<PaymentCard>
		get() = _selectedCard
	private var cardManager: AppPreferences? = null
	var paymentCardsList: ArrayList<PaymentCard>? = list
		set(cards) {
			field = cards
			notifyDataSetChanged()
		}

	private val cardIconUtils = UiUtils()

	override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return PaymentCardViewHolder(LayoutInflater.from(viewGroup.context)
				.inflate(R.layout.item_account_payment_card, viewGroup, false))
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val paymentCardHolder = holder as PaymentCardViewHolder
		val paymentCard = paymentCardsList!![position]
		val context = paymentCardHolder.itemView.context

		var type = paymentCard.cardType
		// A null or empty card type falls back to the generic card_type_payment_card label.
		if (type.isNullOrEmpty()) {
			type = context.getString(R.string.card_type_payment_card)
		}


		if (cardManager == null) {
			cardManager = AppPreferences(context.applicationContext)
		}
		val defaultCardId = cardManager?.getSavedPaymentMethodId()
		// A null saved id marks no card as default, even one whose own cardId is null.
		val isDefaultCard = defaultCardId != null && paymentCard.cardId == defaultCardId
		val defaultIndicator = if (isDefaultCard) context.getString(R.string.default_indicator) else ""

		var cardTitle = context.getString(R.string.card_title_ending, type, paymentCard.cardEnd, defaultIndicator)
		// Trimming drops any whitespace at the ends of the formatted title, such as whitespace
		// left around an empty default indicator.
		cardTitle = cardTitle.trim()
		val resId = cardIconUtils.getCardIcon(paymentCard)
		paymentCardHolder.cardImageView.setImageResource(resId)
		// A zero resource id means there is no icon; INVISIBLE hides the image but keeps its space
		// in the layout.
		paymentCardHolder.cardImageView.visibility = if (resId == 0) View.INVISIBLE else View.VISIBLE
		paymentCardHolder.cardTextView.text = cardTitle

		paymentCardHolder.itemView.tag = paymentCard
		paymentCardHolder.itemView.setOnClickListener { notifyCardClicked(it) }
		// Show a status line only for cards that have expired or expire this month
		paymentCardHolder.cardStatusView.visibility = View.GONE
		// The status line is cleared first because a recycled row may still carry the status of an
		// earlier card; the expiry string is parsed with '-' as its separator.
		val cardExpiryValidator = CardExpiryValidator(paymentCard.cardExpiry, '-')
		if (cardExpiryValidator.errorResId == R.string.card_expiry_in_the_past) {
			val expiredMessage = context.getString(R.string.payment_methods_card_expired)
			val spannableString = SpannableString(expiredMessage)
			spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.warning)), 0, expiredMessage.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			paymentCardHolder.cardStatusView.text = spannableString
			paymentCardHolder.cardStatusView.visibility = View.VISIBLE
		} else {
			val calendar = Calendar.getInstance()
			// Calendar.MONTH counts from zero, so one is added before the comparison with the
			// validator's month; in March the call returns 2 and currentMonth becomes 3.
			val currentMonth = calendar[Calendar.MONTH] + 1
			val currentYear = calendar[Calendar.YEAR]
			if (currentMonth == cardExpiryValidator.month && currentYear == cardExpiryValidator.year) {
				val expiringSoonMessage = context.getString(R.string.payment_methods_card_expires_soon)
				val spannableString = SpannableString(expiringSoonMessage)
				spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.secondary_content)), 0, expiringSoonMessage.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
				paymentCardHolder.cardStatusView.text = spannableString
				paymentCardHolder.cardStatusView.visibility = View.VISIBLE
			}
		}
	}

	override fun getItemCount(): Int {
		return paymentCardsList?.size ?: 0
	}

	private fun notifyCardClicked(view: View) {
		// The tag is cast as nullable, so a row without a card emits nothing.
		val card = view.tag as PaymentCard?
		if (card != null) _selectedCard.setValue(card)
	}

	inner class PaymentCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val cardTextView: TextView = view.findViewById(R.id.payment_card)
		val cardImageView: ImageView = view.findViewById(R.id.image_payment_card)
		val cardStatusView: TextView = view.findViewById(R.id.payment_card_status)
	}
}
