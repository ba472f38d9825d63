/*
 * Choices from the earlier pages are shown from the shared session builder, and the price check's
 * LiveData then drives the page: NONE shows the progress cover, DEFAULT binds the priced session,
 * and EMPTY offers a dialog to go back or leave. Pay checks the CVV when the priced session asks
 * for one, then runs the payment chain with work on the io scheduler and results on the main
 * thread. Success stores the created session in the view model before navigating, and failure
 * re-enables the button and shows a dialog. The one running payment is held in paymentSubscription
 * so it can be dropped.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import api.model.response.EnrolCheckResult
import app.account.model.PaymentCard
import app.account.model.ParkingSession2
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.booking.BaseThreeDsThrowable
import co.uk.zaltevel.android.booking.ThreeDsCardinalThrowable
import co.uk.zaltevel.android.checkout.PaymentSessionFlow
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.DateTimeHelper
import co.uk.zaltevel.android.utils.MoneyFormatter
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.UserIdRepository
import co.uk.zaltevel.android.utils.permission.VerificationSdkManager
import com.google.android.material.textfield.TextInputLayout
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.text.ParseException

/**
 * The last page of the first booking: prices the choices made on the earlier pages, shows them
 * and creates the session through PaymentSessionFlow (CVV tokenising and, when the price check
 * asks for it, 3-D Secure), then opens the finish page.
 */
class FirstBookingCheckDetailsFragment : Fragment() {

    /**
     * Scoped to the activity, so every first booking page reads and writes the same builder and
     * session.
     */
    val viewModel: FirstBookingViewModel by activityViewModels()

    private val moneyFormatter = MoneyFormatter()
    private val dateTimeHelper = DateTimeHelper()

    /**
     * All views are bound in onCreateView and must not be touched before it runs.
     */
    private lateinit var zoneView: TextView
    private lateinit var vehicleView: TextView
    private lateinit var timeView: TextView
    private lateinit var paymentMethodView: TextView
    private lateinit var totalView: TextView
    private lateinit var dieselSurchargeView: View
    private lateinit var preAuthView: View
    private lateinit var thirdPartyView: View
    private lateinit var cvvLayout: TextInputLayout
    private lateinit var cvvEditText: EditText
    private lateinit var payButton: Button
    private lateinit var progress: View

    /**
     * A new payment unsubscribes the previous one, and onDestroyView drops it, so results stop
     * arriving once the view is gone.
     */
    private var paymentSubscription: Subscription? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached here; the fragment manager adds the returned view itself.
        val view = inflater.inflate(R.layout.fragment_first_booking_check_details, container, false)
        zoneView = view.findViewById(R.id.check_details_zone)
        vehicleView = view.findViewById(R.id.check_details_vehicle)
        timeView = view.findViewById(R.id.check_details_time)
        paymentMethodView = view.findViewById(R.id.check_details_payment_method)
        totalView = view.findViewById(R.id.check_details_total)
        dieselSurchargeView = view.findViewById(R.id.check_details_diesel_surcharge)
        preAuthView = view.findViewById(R.id.check_details_pre_auth)
        thirdPartyView = view.findViewById(R.id.check_details_third_party)
        cvvLayout = view.findViewById(R.id.check_details_cvv_layout)
        cvvEditText = view.findViewById(R.id.check_details_cvv)
        payButton = view.findViewById(R.id.check_details_pay_button)
        progress = view.findViewById(R.id.check_details_progress)

        // Taps on the page or on the progress cover do nothing of their own.
        view.setOnClickListener(EmptyViewClickListener.INSTANCE)
        // Because it has a click listener, the cover takes taps while it is shown, so nothing
        // beneath it can be pressed during pricing or payment.
        progress.setOnClickListener(EmptyCheckDetailsClickListener.INSTANCE)
        preAuthView.setOnClickListener(PreauthDialogClickListener(this))
        thirdPartyView.setOnClickListener(ThirdPartyInfoClickListener(this))
        view.findViewById<View>(R.id.check_details_cancel_button).setOnClickListener(CancelConfirmClickListener(this))
        payButton.setOnClickListener { pay() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val builder = viewModel.sessionBuilder
        zoneView.text = getString(R.string.booking_name_and_location, builder.zone.zoneName, builder.zone.zoneLocation)
        // The vehicle is LiveData, so a builder with no vehicle leaves the field empty.
        vehicleView.text = builder.vehicle.value?.vrm
        val method = builder.paymentMethod.value
        // Only a card gets a label; any other payment method leaves the view as laid out.
        if (method is PaymentCard) {
            paymentMethodView.text = getString(R.string.booking_confirm_card, method.cardType, method.cardEnd)
        }
        // Start/stop sessions take a pre-authorisation; an offer from a third party is explained.
        preAuthView.visibility = if (viewModel.isStartStopZone()) View.VISIBLE else View.GONE
        thirdPartyView.visibility = if (builder.offer.value != null) View.VISIBLE else View.GONE

        viewModel.vehicleNotAllowed.observe(viewLifecycleOwner, VehicleTypeToastObserver(this))
        showAutoPayNotice()

        // Runs each time the view is made, and observation ends with the view's lifecycle.
        viewModel.loadPriceCheck().observe(viewLifecycleOwner) { onPriceCheckStatus(it) }
    }

    /**
     * A driver registered for AutoPay who books where the zone does not take it is told so once,
     * as the tariffs page does; the favourite and park-again routes reach this page without it.
     */
    private fun showAutoPayNotice() {
        // A missing tariff or flag counts as false, so a registered driver whose zone permission
        // is not yet known still sees the notice (registered true, permitted null gives permitted
        // false); an unset dismissed flag counts as not dismissed.
        val autoPayRegistered = viewModel.tariffs.value?.autoPayRegistered ?: false
        val autoPayPermitted = viewModel.autoPayPermitted().value ?: false
        if (autoPayRegistered && !autoPayPermitted && viewModel.dialogDismissed.value != true) {
            val dialogBuilder = PopupDialog.PopupDialogBuilder(requireContext())
            dialogBuilder.setTitle(R.string.autopay_title)
            dialogBuilder.setMessage(R.string.autopay_dialog_message)
            dialogBuilder.setPositiveButton(R.string.dialog_okay_thanks, CheckDetailsConfirmClickListener(this))
            dialogBuilder.dismissListener = CheckDetailsDismissListener(this)
            dialogBuilder.show()
        }
    }

    private fun onPriceCheckStatus(status: Result) {
        // Result values other than these three leave the page as it is.
        when (status) {
            Result.NONE -> showProgress(true)
            Result.DEFAULT -> {
                showProgress(false)
                // The priced session comes from viewModel.session rather than the builder; while
                // it is null, nothing is bound.
                viewModel.session.value?.let { bindSession(it) }
            }
            Result.EMPTY -> {
                showProgress(false)
                // The booking can't be priced as chosen: back to change it, or leave for home.
                val dialogBuilder = PopupDialog.PopupDialogBuilder(requireContext())
                dialogBuilder.setTitle(R.string.info)
                // The server's message is carried in the label; without one, the generic apology
                // is shown.
                dialogBuilder.message = status.label ?: getString(R.string.generic_sorry_error)
                dialogBuilder.setPositiveButton(R.string.dismiss, CheckDetailsNavigateUpClickListener(this))
                dialogBuilder.setNegativeButton(R.string.cancel, GoToMainClickListener(this))
                dialogBuilder.show()
            }
        }
    }

    private fun bindSession(session: ParkingSession2) {
        timeView.text = describeTimes(session)
        session.costs?.let { costs ->
            costs.total?.let { totalView.text = moneyFormatter.format(it) }
            // A missing surcharge counts as zero, so the row is hidden; a surcharge of 150 shows
            // it. The tap listener is set either way.
            val surcharge = costs.dieselSurchargeCost ?: 0
            dieselSurchargeView.visibility = if (surcharge > 0) View.VISIBLE else View.GONE
            dieselSurchargeView.setOnClickListener(DieselSurchargeClickListener(this, session))
        }
        // A null flag counts as not required, which hides the CVV field and skips the check in
        // pay.
        val cvvRequired = session.cv2Required == true
        cvvLayout.visibility = if (cvvRequired) View.VISIBLE else View.GONE
        // The button's enabled state depends on the view model's completeness check; pay itself
        // only needs a session.
        payButton.isEnabled = viewModel.isSessionComplete()
    }

    /**
     * Gives "start – expiry" in the device's date-time format, or just the start when there is no
     * expiry. It returns null when there is no duration, when a time cannot be parsed, or when a
     * time is null, which makes the !! throw the NullPointerException caught below.
     */
    private fun describeTimes(session: ParkingSession2): String? {
        val duration = session.duration ?: return null
        val utc = dateTimeHelper.utcIsoFormat
        val shown = dateTimeHelper.getDateTimeFormat(requireContext(), true)
        return try {
            val start = shown.format(utc.parse(duration.utcStart)!!)
            duration.utcExpiry?.let { "$start – ${shown.format(utc.parse(it)!!)}" } ?: start
        } catch (e: ParseException) {
            null
        } catch (e: NullPointerException) {
            null
        }
    }

    private fun pay() {
        val session = viewModel.session.value ?: return
        var cvv: String? = null
        if (session.cv2Required == true) {
            // Trimmed first, so a CVV of only spaces counts as empty, shows the error and sends
            // nothing.
            cvv = cvvEditText.text.toString().trim()
            if (cvv.isEmpty()) {
                cvvLayout.error = getString(R.string.booking_confirm_cvv_required)
                return
            }
            // Clears an error left from an earlier empty attempt.
            cvvLayout.error = null
        }
        val activity = requireActivity()
        // A fresh manager is made and initialised with the activity on every tap.
        val verificationSdkManager = VerificationSdkManager()
        verificationSdkManager.init(activity)
        // Disabled before the chain starts so a second tap cannot begin another payment; the
        // failure paths turn it back on.
        payButton.isEnabled = false
        showProgress(true)
        paymentSubscription?.unsubscribe()
        // The !! on operatorId and zoneUniqueId throws before any request is made if either id is
        // missing.
        paymentSubscription = PaymentSessionFlow(
            activity, verificationSdkManager, session.threeDSRequired,
            session.operatorId!!.toInt(), session.zoneUniqueId!!.toInt(),
            UserIdRepository(activity), viewModel.createSessionRequest(), cvv
        ).createPaymentObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSessionCreated(it) }, { onPaymentError(it) })
    }

    private fun onSessionCreated(result: EnrolCheckResult) {
        showProgress(false)
        val created = result.session
        // Success needs success to be exactly true and a session to be returned; otherwise only
        // the first error's message is shown and pay can be tried again.
        if (result.success != true || created == null) {
            payButton.isEnabled = true
            val message = result.errors?.firstOrNull()?.errorMessage
            UiUtils.showThrowableMessage(requireActivity(), message?.let { Throwable(it) }, false)
            return
        }
        // The session is stored first, so it is already in the shared view model when the finish
        // page opens.
        viewModel.setSession(created)
        findNavController().navigate(R.id.action_checkDetailsPage_to_finishPage)
    }

    private fun onPaymentError(error: Throwable) {
        showProgress(false)
        payButton.isEnabled = true
        // Either 3-D Secure failure type gets the same fixed message; any other error shows the
        // API's message, or the generic one.
        if (error is BaseThreeDsThrowable || error is ThreeDsCardinalThrowable) {
            val dialogBuilder = PopupDialog.PopupDialogBuilder(requireContext())
            dialogBuilder.setTitle(R.string.info)
            dialogBuilder.message = getString(R.string.booking_confirm_three_ds_failed)
            dialogBuilder.setPositiveButton(R.string.dismiss, DismissOnlyClickListener.INSTANCE)
            dialogBuilder.show()
        } else {
            val dialogBuilder = PopupDialog.PopupDialogBuilder(requireContext())
            dialogBuilder.setTitle(R.string.info)
            dialogBuilder.message = UiUtils.extractApiErrorMessage(error) ?: getString(R.string.generic_sorry_error)
            dialogBuilder.setPositiveButton(R.string.dismiss, DismissDialogClickListener.INSTANCE)
            dialogBuilder.show()
        }
    }

    private fun showProgress(show: Boolean) {
        progress.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        paymentSubscription?.unsubscribe()
    }

    companion object {
        /**
         * Read by the listeners written as this page's lambdas; neither starts anything itself.
         */
        const val REQUEST_CODE = 1
        const val DEFAULT_VALUE = 0
    }
}
