/*
 * Drives a loading screen that prepares a park-again or extension booking from launch intent
 * extras and then hands off to the right booking step. The loads run in a fixed order: optional
 * account data, then vehicles, tariffs and payment methods, and for park-again a price check. Each
 * load is started from the previous one's DEFAULT result through observeData. Intent extras are
 * copied into fields in onCreateView and read back during the chain, while the activity-scoped
 * view model holds the session being built. The shared bookingStarted flag lets the payment step
 * run once and closes the activity if the screen is recreated after that step; showError clears
 * the flag again.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.account.model.PaymentCard
import api.model.response.AdditionalRcResponse
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.firstBooking.fragments.FirstBookingLoadFavouriteFragment.Companion.DEFAULT_VALUE
import co.uk.zaltevel.android.model.PaymentMethod
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.CardExpiryValidator
import co.uk.zaltevel.android.utils.DateTimeHelper
import co.uk.zaltevel.android.utils.UiUtils
import java.util.Calendar

class FirstBookingExtendAndParkAgainFragment : Fragment() {
    private lateinit var navController: NavController
    private val viewModel: FirstBookingViewModel by activityViewModels()
    private val dateUtils = DateTimeHelper()
    private var parkAgainVrn: String? = null
    private var auditLink: String? = null
    private var startDateUtc: String? = null
    private var endDateUtc: String? = null
    /**
     * Zero (DEFAULT_VALUE) means the intent carried no permit; any other value forces account data
     * to be loaded for that permit before the vehicle chain starts.
     */
    private var permitId = DEFAULT_VALUE

    /**
     * Last link of the park-again chain: only after the price check reports DEFAULT does it wait
     * for the price check response that picks the next screen.
     */
    private fun onParkAgainStatus(status: Result?) {
        when (status) {
            Result.DEFAULT -> viewModel.priceCheckResponse.observeData(
                lifecycleOwner = viewLifecycleOwner,
                observer = Observer { onCheckResponse(it) }
            )
            else -> Unit
        }
    }

    private fun onVehicleListChanged(changedStatus: Result?) {
        when (changedStatus) {
            Result.DEFAULT -> {
                // Picks the vehicle whose vrm matches the intent's VRN; if none matches, find
                // yields null and the session's vehicle is set to null.
                viewModel.sessionBuilder.vehicle.value = viewModel.vehicles.value?.find { it.vrm == parkAgainVrn }
                viewModel.loadTariffs().observeData(
                    lifecycleOwner = viewLifecycleOwner,
                    observer = Observer { onTariffLoaded(it) }
                )
            }
            else -> Unit
        }
    }

    /**
     * Whatever the account load delivers, vehicle loading follows; the value itself is not used.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onLoadResult(result: Boolean?) {
        observeLoadingStatus()
    }

    private fun onPaymentMethodsLoaded(status: Result?) {
        when (status) {
            Result.DEFAULT -> {
                // Guards the booking step so it runs once; showError resets the flag so a later
                // DEFAULT can run it again.
                if (viewModel.bookingStarted.value != true) {
                    viewModel.bookingStarted.value = true
                    val cardMethods = viewModel.paymentMethods.value
                        ?.filter { it.id == PaymentMethod.PAYMENT_CARD.value }?.map { it as PaymentCard }

                    val savedPaymentMethodIdKey = "SavedPaymentMethodId"
                    val applicationContext = requireActivity().applicationContext
                    val preferencesKey =
                        applicationContext.packageName + "_" + "preferences"
                    val preferences = applicationContext.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE)
                    val sharedEditor = preferences.edit()
                    val savedPaymentMethodId = preferences.getString(savedPaymentMethodIdKey, null)
                    var finalOption: PaymentCard? = null

                    // Only cards that pass the expiry check and are usable count. The first one
                    // whose cardId equals the saved id wins and ends the loop; otherwise the first
                    // usable card is kept. Example: usable A, then usable B with the saved id,
                    // gives B; with no saved match, A.
                    if (!cardMethods.isNullOrEmpty()) {
                        for (opt in cardMethods) {
                            val validator = CardExpiryValidator(opt.cardExpiry, '-')

                            if (validator.isValid) {
                                if (opt.cardId != null && opt.cardId == savedPaymentMethodId && opt.isCanUse) {
                                    finalOption = opt
                                    break
                                } else if (finalOption == null && opt.isCanUse) {
                                    finalOption = opt
                                }
                            }
                        }
                    }

                    // With no qualifying card the session's payment method is left unchanged.
                    if (finalOption != null) {
                        viewModel.sessionBuilder.setPaymentMethod(finalOption)
                    }

                    when { // shortcuts
                        // All three extension extras are present, so the new time begins where the
                        // current session ends; this is why endDateUtc is parsed as the start.
                        startDateUtc != null && endDateUtc != null && auditLink != null -> {
                            val startDate = dateUtils.utcIsoFormat.parse(endDateUtc!!)
                            val startDateCal = Calendar.getInstance().apply {
                                // If parsing yields null, the calendar keeps the current time.
                                startDate?.let { setTime(startDate) }
                            }
                            viewModel.sessionBuilder.setDateTime(startDateCal)
                            viewModel.sessionBuilder.extendAuditLink = auditLink

                            navController.navigate(
                                R.id.action_parkAgainLoad_to_selectDuration
                            )
                        }
                    }

                    // Park-again path; for an extension only the toolbar title is set here.
                    when (!viewModel.isExtension()) {
                        true -> {
                            val sharedExtendStartDateUtc =
                                activity?.intent?.getStringExtra("KEY_EXTEND_START_DATE_UTC")
                            val sharedExtendEndDateUtc =
                                activity?.intent?.getStringExtra("KEY_EXTEND_END_DATE_UTC")
                            if (!sharedExtendStartDateUtc.isNullOrEmpty() &&
                                !sharedExtendEndDateUtc.isNullOrEmpty()
                            ) {
                                // Length of the previous session in milliseconds. For example,
                                // start 10:00 and end 12:00 give 7,200,000. Both strings must
                                // parse, or the !! throws.
                                val startDate =
                                    dateUtils.utcIsoFormat.parse(sharedExtendEndDateUtc)!!.time -
                                        dateUtils.utcIsoFormat.parse(sharedExtendStartDateUtc)!!.time

                                // When the view model does not accept that length, the user is
                                // sent to choose a duration; the price check is started in either
                                // case.
                                if (!viewModel.selectDuration(startDate)) {
                                    navController.navigate(
                                        R.id.action_parkAgainLoad_to_selectDuration
                                    )
                                }
                                viewModel.loadPriceCheck().observeData(
                                    lifecycleOwner = viewLifecycleOwner,
                                    observer = Observer { onParkAgainStatus(it) }
                                )
                            }
                            (activity as AppCompatActivity?)?.supportActionBar?.title =
                                getString(R.string.book_parking_title)
                        }
                        else -> {
                            (activity as AppCompatActivity?)?.supportActionBar?.title =
                                getString(R.string.extend_toolbar_title)
                        }
                    }
                }
                Unit
            }
            else -> Unit
        }
    }

    private fun onTariffLoaded(status: Result?) {
        when (status) {
            // Payment methods load only on a DEFAULT tariff status. Any other status except NONE
            // or EMPTY ends the observation, so the chain stops there.
            Result.DEFAULT -> {
                viewModel.loadPaymentMethods().observeData(
                    lifecycleOwner = viewLifecycleOwner,
                    observer = Observer { onPaymentMethodsLoaded(it) }
                )
            }
            else -> Unit
        }
    }

    private fun onCheckResponse(response: AdditionalRcResponse) {
        // Both outcomes route the same way: to the start-date screen when time is selectable or a
        // start date must be chosen, otherwise to check details.
        when (response.isSuccess) {
            true -> {
                when (viewModel.sessionBuilder.isTimeSelectable() || viewModel.mustChooseStartDate()) {
                    false -> {
                        navController.navigate(R.id.action_parkAgainLoad_to_checkDetails)
                    }
                    true -> {
                        navController.navigate(R.id.action_parkAgainLoad_to_startDate)
                    }
                }
            }
            false -> {
                when (viewModel.sessionBuilder.isTimeSelectable() || viewModel.mustChooseStartDate()) {
                    false -> {
                        navController.navigate(R.id.action_parkAgainLoad_to_checkDetails)
                    }
                    true -> {
                        navController.navigate(R.id.action_parkAgainLoad_to_startDate)
                    }
                }
            }
        }
    }

    /**
     * Entry to the vehicles, tariffs and payment methods chain, reached either directly or after
     * account data has loaded.
     */
    private fun observeLoadingStatus() {
        viewModel.loadVehicles().observeData(
            lifecycleOwner = viewLifecycleOwner,
            observer = Observer { onVehicleListChanged(it) }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The extras are cached before the view exists because the load chain reads these fields
        // later.
        activity?.intent?.let {
            parkAgainVrn = it.getStringExtra("KEY_PARK_AGAIN_VRN")
            auditLink = it.getStringExtra("KEY_EXTEND_AUDIT_LINK")
            startDateUtc = it.getStringExtra("KEY_EXTEND_START_DATE_UTC")
            endDateUtc = it.getStringExtra("KEY_EXTEND_END_DATE_UTC")
            permitId = it.getIntExtra("KEY_PERMIT_ID", DEFAULT_VALUE)
        }

        val rootView = inflater.inflate(R.layout.fragment_first_booking_loading, container, false)

        navController = findNavController()

        // A booking already started by this activity means the screen was recreated, so the
        // activity closes instead of repeating the flow.
        if (viewModel.bookingStarted.value == true) {
            activity?.finish()
        }

        (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // Back closes the whole activity rather than returning to an earlier destination.
                override fun handleOnBackPressed() {
                    activity?.finish()
                }
            }
        )

        (activity as AppCompatActivity?)?.supportActionBar?.title =
            getString(R.string.progress_loading)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Account data is fetched when the view model needs it or a permit id was passed. The
        // permit id is sent as a string, or as null when it is zero.
        if (!viewModel.needsAccountData() && permitId == DEFAULT_VALUE) {
            observeLoadingStatus()
        } else {
            viewModel.loadAccountData(if (permitId != DEFAULT_VALUE) {
                permitId.toString()
            } else {
                null
            }).observeData(
                lifecycleOwner = viewLifecycleOwner,
                observer = Observer { onLoadResult(it) }
            )
        }
    }

    // Forwards every value; shows the error label of an EMPTY result, keeps observing while NONE,
    // and stops observing after any other value
    fun <T> LiveData<T>.observeData(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
        // Kept because inside the anonymous observer, this refers to the observer itself, which
        // must remove itself from this source.
        val liveData = this
        liveData.observe(
            lifecycleOwner,
            object : Observer<T> {
                override fun onChanged(value: T) {
                    observer.onChanged(value)

                    when (value) {
                        is Result -> when (value) {
                            // EMPTY does not remove the observer, so a later value still reaches
                            // the callback.
                            Result.EMPTY -> value.label?.let { showError(it) }
                            Result.NONE -> Unit
                            else -> liveData.removeObserver(this)
                        }
                        else -> liveData.removeObserver(this)
                    }
                }
            }
        )
    }

    fun showError(errorMessage: String) {
        UiUtils.showInfoMessage(requireActivity(), errorMessage, true)
        // Clearing the flag lets onPaymentMethodsLoaded run its booking step again on the next
        // DEFAULT.
        viewModel.bookingStarted.value = false
    }
}
