/*
 * Binds a list of payment options followed by one trailing "add payment" row in a RecyclerView,
 * and reports taps through two RxJava subjects. The host supplies the list with setPaymentMethods
 * and the current choice with setSelectedPaymentMethod, and listens on paymentMethodClicks and
 * addPaymentClicks. Binding picks the title, subtitle, icon, icon size and usability from the
 * runtime type of each IdHolder (Account, JobType, PaymentMethod, otherwise PaymentCard). Tapping
 * a row stores it as selectedPaymentMethod, redraws every row so only the new choice shows as
 * selected, then emits it to subscribers.
 */
package co.uk.zaltevel.android.firstBooking.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.account.model.Account
import app.account.model.IdHolder
import app.account.model.JobType
import app.account.model.PaymentCard
import app.account.model.PaymentMethod
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.CardUtils
import co.uk.zaltevel.android.utils.MoneyFormatter
import co.uk.zaltevel.android.utils.UiUtils
import rx.subjects.PublishSubject

class FirstBookingPaymentAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var paymentMethods: List<IdHolder> = ArrayList()
    /**
     * Compared by type in onBindViewHolder, so only a PaymentCard selection needs its id to match;
     * an Account, JobType or PaymentMethod selection marks every row of that same type as
     * selected.
     */
    private var selectedPaymentMethod: IdHolder? = null
    /**
     * Emits on each tap of a payment row, after the selection has been stored and the rows
     * redrawn.
     */
    val paymentMethodClicks: PublishSubject<IdHolder> = PublishSubject.create()
    /**
     * Emits true on each tap of the trailing add row; the value carries no other meaning.
     */
    val addPaymentClicks: PublishSubject<Boolean> = PublishSubject.create()
    private val cardPaymentUtils = CardUtils()
    private val paymentIconMapper = UiUtils()
    private val walletFormatter = MoneyFormatter()

    /**
     * Replaces the list reference and redraws all rows, including the add row, which always
     * follows the last method.
     */
    fun setPaymentMethods(paymentMethods: List<IdHolder>) {
        this.paymentMethods = paymentMethods
        notifyDataSetChanged()
    }

    // One extra row at the end for adding a payment method
    override fun getItemCount(): Int = paymentMethods.size + 1

    /**
     * The add row sits at index paymentMethods.size, so with 3 methods positions 0 to 2 get type 0
     * and position 3 gets type 1; onCreateViewHolder relies on these two values.
     */
    override fun getItemViewType(position: Int): Int = if (position == paymentMethods.size) 1 else 0

    /**
     * Only stores the choice without redrawing; rows show it the next time they are bound.
     */
    fun setSelectedPaymentMethod(selectedPaymentMethod: IdHolder?) {
        this.selectedPaymentMethod = selectedPaymentMethod
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddPaymentViewHolder) {
            holder.itemView.setOnClickListener { onAddPaymentClick(it) }
            return
        }
        val context = holder.itemView.context
        val paymentMethod = paymentMethods[position]
        // For example, if the selected item is a PaymentCard with id 7, only a card row with id 7
        // matches, while a selected Account matches any Account row.
        val isSelected = when (val selected = selectedPaymentMethod) {
            is PaymentCard -> paymentMethod is PaymentCard && paymentMethod.id == selected.id
            is Account -> paymentMethod is Account
            is JobType -> paymentMethod is JobType
            is PaymentMethod -> paymentMethod is PaymentMethod
            else -> false
        }

        val title: String
        val subtitle: String?
        val iconDrawable: Int
        val canUse: Boolean
        // Safe to cast here because every view type other than 1 is created as a
        // PaymentViewHolder.
        val paymentViewHolder = holder as PaymentViewHolder
        val params = paymentViewHolder.paymentTypeIcon.layoutParams
        val cardSize = context.resources.getDimensionPixelSize(R.dimen.card_image_size)
        val walletSize = context.resources.getDimensionPixelSize(R.dimen.wallet_image_size)
        when {
            paymentMethod is Account -> {
                // Throws if an Account or JobType arrives with a null name.
                title = paymentMethod.name!!
                val walletBalance = walletFormatter.format(paymentMethod.currentBalance)
                subtitle = String.format(
                        context.getString(R.string.prompt_confirm_booking_wallet_current),
                        walletBalance
                )
                iconDrawable = R.drawable.ic_wallet
                ContextCompat.getDrawable(context, R.drawable.ic_wallet)!!.setTintList(
                        AppCompatResources.getColorStateList(context, R.color.selector_colour_corporate_blue_or_white_corporate)
                )
                canUse = true
                params.height = walletSize
            }
            paymentMethod is JobType -> {
                title = paymentMethod.name!!
                subtitle = null
                iconDrawable = R.drawable.ic_corporate
                ContextCompat.getDrawable(context, R.drawable.ic_corporate)!!.setTintList(
                        AppCompatResources.getColorStateList(context, R.color.selector_colour_corporate_blue_or_white_corporate)
                )
                canUse = true
                params.height = walletSize
            }
            // Only this branch and the card branch take canUse from the data; wallet and job type
            // rows are always usable.
            paymentMethod is PaymentMethod -> {
                title = context.getString(R.string.googlepay_button_content_description)
                subtitle = null
                iconDrawable = R.drawable.ic_google_pay_mark
                // Card-style icons are square at card_image_size, while wallet and job type rows
                // only change the height.
                params.width = cardSize
                params.height = cardSize
                canUse = paymentMethod.canUse
            }
            else -> {
                val paymentCard = paymentMethod as PaymentCard
                title = cardPaymentUtils.formatCardLabel(context, paymentCard).toString()
                subtitle = null
                iconDrawable = paymentIconMapper.getCardIcon(paymentCard)
                params.width = cardSize
                params.height = cardSize
                canUse = paymentCard.isCanUse
            }
        }
        paymentViewHolder.paymentTypeIcon.setImageResource(iconDrawable)
        paymentViewHolder.paymentTypeIcon.layoutParams = params
        // An unusable method gets a faded icon, a muted title colour, the not-accepted label and a
        // disabled row; the else branch restores the defaults because recycled holders may still
        // carry the faded state.
        if (!canUse) {
            paymentViewHolder.paymentTypeIcon.alpha = 0.2f
            val id = R.color.quintenary_content
            paymentViewHolder.titleText.setTextColor(
                    ContextCompat.getColor(context, id)
            )
        } else {
            paymentViewHolder.paymentTypeIcon.alpha = 1f
            paymentViewHolder.titleText.setTextColor(paymentViewHolder.defaultTitleColors)
        }
        paymentViewHolder.notAcceptedText.visibility = if (canUse) View.GONE else View.VISIBLE

        paymentViewHolder.titleText.text = title
        paymentViewHolder.titleText.isEnabled = canUse

        // A null subtitle leaves the previous text in place, but the visibility check below hides
        // the view anyway.
        if (subtitle != null) {
            paymentViewHolder.subtitleText.text = subtitle
        }
        paymentViewHolder.subtitleText.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE

        paymentViewHolder.selectedIcon.visibility = if (isSelected) View.VISIBLE else View.GONE
        paymentViewHolder.itemView.isActivated = isSelected
        // Android does not deliver clicks to a disabled view, so an unusable method cannot be
        // picked even though a listener is set.
        paymentViewHolder.itemView.isEnabled = canUse
        // The tag is read back in onPaymentMethodClick to know which method the row shows.
        paymentViewHolder.itemView.tag = paymentMethod
        paymentViewHolder.itemView.setOnClickListener { onPaymentMethodClick(it) }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            AddPaymentViewHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_first_booking_add_payment, viewGroup, false))
        } else {
            PaymentViewHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_first_booking_payment, viewGroup, false))
        }
    }

    private fun onPaymentMethodClick(view: View) {
        val paymentMethod = view.tag as IdHolder?
        selectedPaymentMethod = paymentMethod
        // Redraws all rows so the old selection loses its tick before the new one is emitted.
        notifyDataSetChanged()
        paymentMethod?.let {
            paymentMethodClicks.onNext(it)
        }
    }

    private fun onAddPaymentClick(view: View) {
        addPaymentClicks.onNext(true)
    }

    inner class PaymentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val paymentTypeIcon: ImageView = view.findViewById(R.id.payment_type)
        val titleText: TextView = view.findViewById(R.id.payment_method_title)
        /**
         * Captured at creation so a row dimmed for an unusable method can be returned to its
         * layout colours.
         */
        val defaultTitleColors = titleText.textColors
        val subtitleText: TextView = view.findViewById(R.id.payment_method_subtitle)
        val notAcceptedText: TextView = view.findViewById(R.id.not_accepted)
        val selectedIcon: ImageView = view.findViewById(R.id.payment_method_selected)
    }

    inner class AddPaymentViewHolder(view: View) : RecyclerView.ViewHolder(view)

    @Keep
    companion object
}
