/*
 * Base screen for refund details. onCreate inflates the refundable layout, obtains a
 * PhoneNumberViewModel and wires error-clearing watchers to the reason and email inputs.
 * Subclasses set session and refundReasonParcel, then can call bindCosts to fill the cost
 * breakdown from the session's costs. They can also call observeViewModel to start loading and
 * route the view model's results to observers. showLoading swaps the loading indicator and the
 * page content by looking the views up by id.
 */
package co.uk.zaltevel.android.refunds

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import app.account.model.ParkingSession2
import app.account.model.RefundReason
import app.account.model.SmsCharges

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.utils.InputValidator
import co.uk.zaltevel.android.utils.MoneyFormatter
import co.uk.zaltevel.android.viewModels.PhoneNumberViewModel
import co.uk.zaltevel.android.watchers.ErrorClearingWatcher

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

open class RefundDetailsActivity : BaseActivity() {

    /**
     * Not assigned in this class. Subclasses set it and bindCosts reads it, so calling bindCosts
     * before assignment throws UninitializedPropertyAccessException.
     */
    protected lateinit var session: ParkingSession2
    protected lateinit var refundReasonParcel: RefundReason
    protected lateinit var viewModel: PhoneNumberViewModel

    protected lateinit var refundCostBreakdown: LinearLayout
    protected lateinit var refundReasonLayout: LinearLayout
    protected lateinit var refundReasonInputLayout: TextInputLayout
    protected lateinit var refundReasonInput: TextInputEditText
    protected lateinit var emailInputLayout: TextInputLayout
    protected lateinit var emailEditText: TextInputEditText

    private val priceFormatter = MoneyFormatter()
    protected val refundHelper = InputValidator()

    /**
     * Shows loading first, then starts loadBiometrics and registers both observers with this
     * activity as lifecycle owner. LiveData hands its latest value to an observer when it becomes
     * active, so a result set before these observe calls still arrives.
     */
    protected fun observeViewModel() {
        showLoading(true)
        viewModel.loadBiometrics()
        viewModel.messageStatus.observe(this, RefundCentreErrorObserver(this))
        viewModel.mobileNumberResponse.observe(this, RefundCentreResponseObserver(this))
    }

    /**
     * A null costs object still works: the formatter receives null for each amount, the surcharge
     * and discount rows are hidden, and the SMS rows are left as the layout has them.
     */
    protected fun bindCosts() {
        val costs = session.costs

        findViewById<TextView>(R.id.parking_cost_amount).text =
            priceFormatter.format(costs?.parkingFee)

        findViewById<TextView>(R.id.convenience_fee_amount).text =
            priceFormatter.format(costs?.convenienceFee)

        findViewById<TextView>(R.id.convenience_fee_info).setOnClickListener(
            ConvenienceFeeInfoToggleListener(this)
        )

        // A missing surcharge counts as 0 and hides the row. The sign picks the title: 150 uses
        // the surcharge wording and -150 the discount wording, and the amount is formatted with
        // its sign unchanged.
        val dieselSurchargeCost: Int = costs?.dieselSurchargeCost ?: 0

        if (dieselSurchargeCost != 0) {
            val surchargeQualifierStringId = if (dieselSurchargeCost > 0) {
                R.string.surcharge
            } else {
                R.string.discount
            }
            val surchargeQualifier = getString(surchargeQualifierStringId)
            val fuelSurchargeString =
                getString(R.string.fuel_type_surcharge_title, surchargeQualifier)

            findViewById<TextView>(R.id.fuel_type_surcharge_title).text = fuelSurchargeString
            findViewById<TextView>(R.id.fuel_type_surcharge_amount).text =
                priceFormatter.format(dieselSurchargeCost)
            findViewById<View>(R.id.fuel_type_surcharge_row).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.fuel_type_surcharge_row).visibility = View.GONE
        }

        val smsCharges: SmsCharges? = costs?.smsCharges

        // When smsCharges is null, the three SMS rows are not touched; otherwise each row is shown
        // unless its charge is exactly 0.
        if (smsCharges != null) {
            val smsConfirm: Int? = smsCharges.smsConfirm
            if (smsConfirm != 0) {
                findViewById<TextView>(R.id.sms_booking_confirmed_amount).text =
                    priceFormatter.format(smsConfirm)
                findViewById<View>(R.id.sms_booking_confirmed_row).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.sms_booking_confirmed_row).visibility = View.GONE
            }
            val smsEnd: Int? = smsCharges.smsEnd
            if (smsEnd != 0) {
                findViewById<TextView>(R.id.sms_expiry_reminder_amount).text =
                    priceFormatter.format(smsEnd)
                findViewById<View>(R.id.sms_expiry_reminder_row).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.sms_expiry_reminder_row).visibility = View.GONE
            }
            val smsStop: Int? = smsCharges.smsStop
            if (smsStop != 0) {
                findViewById<TextView>(R.id.sms_booking_stopped_amount).text =
                    priceFormatter.format(smsStop)
                findViewById<View>(R.id.sms_booking_stopped_row).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.sms_booking_stopped_row).visibility = View.GONE
            }
        }

        // The value is negated for display, so 200 is formatted as -200; a null or 0 value hides
        // the row.
        val discountCode: Int? = costs?.promoDiscountPrice
        if (discountCode != null) {
            if (discountCode != 0) {
                findViewById<TextView>(R.id.discount_code_amount).text =
                    priceFormatter.format(discountCode * -1)
                findViewById<View>(R.id.discount_code_row).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.discount_code_row).visibility = View.GONE
            }
        } else {
            findViewById<View>(R.id.discount_code_row).visibility = View.GONE
        }

        // Shows costs.total as given; it is not summed from the rows above.
        findViewById<TextView>(R.id.total_cost_amount).text = priceFormatter.format(costs?.total)
    }

    /**
     * Sets whether we're loading or not. If we are we show the loading indicator and hide the
     * normal content, and vice versa when not loading.
     *
     * @param loading Whether we're loading or not
     */
    protected fun showLoading(loading: Boolean) {
        // Looks the views up on each call, so any current content view that has both ids works.
        findViewById<View>(R.id.loading_indicator).visibility = when (loading) {
            true -> View.VISIBLE
            else -> View.GONE
        }

        findViewById<View>(R.id.page_content).visibility = when (loading) {
            true -> View.GONE
            else -> View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.refund_centre_refundable)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }

        // A ViewModelProvider scoped to this activity returns the same instance across
        // configuration changes.
        viewModel = ViewModelProvider(this).get(PhoneNumberViewModel::class.java)

        refundCostBreakdown = findViewById(R.id.refund_cost_breakdown)

        refundReasonLayout = findViewById(R.id.refund_reason_layout)
        // The reason views are looked up inside their parent layouts rather than from the whole
        // window.
        refundReasonInputLayout =
            refundReasonLayout.findViewById(R.id.refund_reason_input_layout)
        refundReasonInput =
            refundReasonInputLayout.findViewById(R.id.refund_reason_input)
        // Each watcher is given the TextInputLayout that wraps the field it listens to.
        refundReasonInput.addTextChangedListener(ErrorClearingWatcher(refundReasonInputLayout))

        emailInputLayout = findViewById(R.id.refund_email_layout)
        emailEditText = findViewById(R.id.refund_email)
        emailEditText.addTextChangedListener(ErrorClearingWatcher(emailInputLayout))

    }
}
