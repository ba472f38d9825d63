/*
 * Shows a parking session's cost breakdown in a bottom sheet. A caller passes the session and the
 * optional discount code to setBreakdown, which stores them. Binding happens in onActivityCreated,
 * or at once if the sheet is already showing. onCreateView looks up every row view and wires the
 * convenience-fee info toggle. bindBreakdown shows or hides each optional row by its amount.
 */
package co.uk.zaltevel.android.booking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.DialogFragment
import app.account.model.ParkingSession2
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.MoneyFormatter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PriceBreakdownBottomSheetFragment : BottomSheetDialogFragment() {

    @Keep
    companion object {
        val TAG: String = PriceBreakdownBottomSheetFragment::class.java.simpleName
    }

    /**
     * All these views are assigned in onCreateView. bindBreakdown touches them, so it must never
     * run before that, or it throws UninitializedPropertyAccessException.
     */
    private lateinit var parkingCostAmountTextView: TextView
    private lateinit var convenienceFeeAmountTextView: TextView
    private lateinit var convenienceFeeInfoButton: View
    private lateinit var convenienceFeeInfoTextView: TextView
    private lateinit var fuelTypeSurchargeRowView: View
    private lateinit var fuelTypeSurchargeTitleTextView: TextView
    private lateinit var fuelTypeSurchargeAmountTextView: TextView
    private lateinit var smsBookingConfirmedRowView: View
    private lateinit var smsBookingConfirmedAmountTextView: TextView
    private lateinit var smsBookingStoppedRowView: View
    private lateinit var smsBookingStoppedAmountTextView: TextView
    private lateinit var smsExpiryReminderRowView: View
    private lateinit var smsExpiryReminderAmountTextView: TextView
    private lateinit var discountCodeRowView: View
    private lateinit var discountCodeTitleTextView: TextView
    private lateinit var discountCodeAmountTextView: TextView
    private lateinit var totalCostAmountTextView: TextView

    /**
     * Stays null until setBreakdown is called. While it or its costs are null, bindBreakdown
     * returns early and leaves the layout's defaults.
     */
    private var session: ParkingSession2? = null
    private var discountCode: String? = null

    private var currencyFormatter = MoneyFormatter()

    fun onConvenienceFeeInfoClick(view: View) {
        // Anything other than VISIBLE, including INVISIBLE, switches to VISIBLE.
        convenienceFeeInfoTextView.visibility = if (convenienceFeeInfoTextView.visibility == View.VISIBLE) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun bindBreakdown() {
        val costs = session?.costs ?: return

        parkingCostAmountTextView.text = currencyFormatter.format(costs.parkingFee)
        convenienceFeeAmountTextView.text = currencyFormatter.format(costs.convenienceFee)
        totalCostAmountTextView.text = currencyFormatter.format(costs.total)

        // bind fuel type charge
        if (costs.dieselSurchargeCost != 0) {
            val titlePostfixResId = if (costs.dieselSurchargeCost > 0) {
                R.string.surcharge
            } else {
                R.string.discount
            }
            fuelTypeSurchargeTitleTextView.text = getString(R.string.fuel_type_surcharge_title, getString(titlePostfixResId))
            fuelTypeSurchargeAmountTextView.text = currencyFormatter.format(costs.dieselSurchargeCost)
            fuelTypeSurchargeRowView.visibility = View.VISIBLE
        } else {
            fuelTypeSurchargeRowView.visibility = View.GONE
        }

        // bind discount code
        val discountCodeAmount = costs.promoDiscountPrice
        val discountCodeCaptured = discountCode
        // Both a non-zero amount and a code are needed. The amount is negated, so a stored 200 is
        // shown as format(-200).
        if (discountCodeAmount != 0 && discountCodeCaptured != null) {
            discountCodeTitleTextView.text = getString(R.string.discount_code_title, discountCodeCaptured)
            discountCodeAmountTextView.text = currencyFormatter.format(-costs.promoDiscountPrice)
            discountCodeRowView.visibility = View.VISIBLE
        } else {
            discountCodeRowView.visibility = View.GONE
        }

        // bind sms charges
        smsBookingConfirmedRowView.visibility = View.GONE
        smsExpiryReminderRowView.visibility = View.GONE
        smsBookingStoppedRowView.visibility = View.GONE
        costs.smsCharges?.let { smsCharges ->
            if (smsCharges.smsConfirm == null || smsCharges.smsConfirm != 0) {
                smsBookingConfirmedAmountTextView.text = currencyFormatter.format(smsCharges.smsConfirm)
                smsBookingConfirmedRowView.visibility = View.VISIBLE
            }

            if (smsCharges.smsEnd == null || smsCharges.smsEnd != 0) {
                smsExpiryReminderAmountTextView.text = currencyFormatter.format(smsCharges.smsEnd)
                smsExpiryReminderRowView.visibility = View.VISIBLE
            }
            if (smsCharges.smsStop == null || smsCharges.smsStop != 0) {
                smsBookingStoppedAmountTextView.text = currencyFormatter.format(smsCharges.smsStop)
                smsBookingStoppedRowView.visibility = View.VISIBLE
            }
        }
    }

    fun setBreakdown(session: ParkingSession2, discountCode: String?) {
        this.session = session
        this.discountCode = discountCode
        // if the view is already visible, rebind
        if (view?.visibility == View.VISIBLE) {
            bindBreakdown()
        }
    }

    /**
     * This runs after onCreateView, so the views exist. It binds whatever setBreakdown stored
     * before the sheet appeared.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindBreakdown()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to happen in onCreate, because the dialog is built from the style afterwards.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.price_breakdown_bottom_sheet, container, false)

        // These safe calls are skipped when no dialog exists. ADJUST_RESIZE makes the window
        // resize when the soft keyboard opens.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        dialog?.setOnShowListener(BottomSheetShowListener(view))

        parkingCostAmountTextView = view.findViewById(R.id.parking_cost_amount)
        convenienceFeeAmountTextView = view.findViewById(R.id.convenience_fee_amount)
        convenienceFeeInfoButton = view.findViewById(R.id.convenience_fee_info)
        convenienceFeeInfoTextView = view.findViewById(R.id.convenience_fee_info_text)
        fuelTypeSurchargeRowView = view.findViewById(R.id.fuel_type_surcharge_row)
        fuelTypeSurchargeTitleTextView = view.findViewById(R.id.fuel_type_surcharge_title)
        fuelTypeSurchargeAmountTextView = view.findViewById(R.id.fuel_type_surcharge_amount)
        smsBookingConfirmedRowView = view.findViewById(R.id.sms_booking_confirmed_row)
        smsBookingConfirmedAmountTextView = view.findViewById(R.id.sms_booking_confirmed_amount)
        smsBookingStoppedRowView = view.findViewById(R.id.sms_booking_stopped_row)
        smsBookingStoppedAmountTextView = view.findViewById(R.id.sms_booking_stopped_amount)
        smsExpiryReminderRowView = view.findViewById(R.id.sms_expiry_reminder_row)
        smsExpiryReminderAmountTextView = view.findViewById(R.id.sms_expiry_reminder_amount)
        discountCodeRowView = view.findViewById(R.id.discount_code_row)
        discountCodeTitleTextView = view.findViewById(R.id.discount_code_title)
        discountCodeAmountTextView = view.findViewById(R.id.discount_code_amount)
        totalCostAmountTextView = view.findViewById(R.id.total_cost_amount)

        // Fills the info text's placeholder with the app name.
        convenienceFeeInfoTextView.text = getString(R.string.convenience_fee_info, getString(R.string.app_name))
        convenienceFeeInfoButton.setOnClickListener { onConvenienceFeeInfoClick(it) }

        return view
    }
}
