/*
 * Runs a parking-booking flow for one zone: a SessionBuilder holds the user's choices, and loaded
 * data and request outcomes are published as LiveData for the flow's pages to observe. Most load
 * methods set a status LiveData to Result.NONE and run an Rx chain on the io scheduler. Results
 * are written on the main thread as Result.DEFAULT on success, or as Result.EMPTY with a label or
 * error code on failure. loadDataIntoModel or setZone has to run first, because nearly every
 * method reads the lateinit sessionBuilder. Some chains join requests with flatMap: payment
 * methods then account details, payment methods then price check then tariffs, and parkAgain's
 * vehicles, tariffs, payment methods and SMS settings.
 */
package co.uk.zaltevel.android.firstBooking

import android.app.Application
import android.os.Build
import android.text.Html
import android.text.format.DateUtils
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import api.model.response.AdditionalRcResponse
import api.model.response.BaseResponse
import api.model.response.BookingOptionsResponse
import api.model.response.PaymentMethodsResponse
import api.model.response.SecurityPreferencesResponse
import api.model.response.UserDetails
import api.model.response.VehicleDetailsResponse
import api.model.response.VehiclesResponse
import app.account.model.IdHolder
import app.account.model.ParkingSession
import app.account.model.ParkingSession2
import app.account.model.ParkingZone
import app.account.model.SmsPreferences
import app.account.model.TariffPeriod
import app.account.model.Vehicle
import app.account.request.BookingRequest
import app.account.request.BookingSummaryRequest
import app.account.request.PutUserRequest
import app.account.request.VehicleUpdateRequest
import app.api.GetVehiclesRequest
import app.api.PaymentCardTask
import app.api.PostVehicleRequest
import app.api.TariffsRequest
import app.api.UpdateFavouriteCall
import app.api.UserUpdateTask
import app.api.ValidateRequest
import app.api.ZonesTask
import app.googlepay.helper.PaymentsUtils
import co.uk.zaltevel.android.checkout.PaymentMethodsLoader
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.checkout.PermitFinder
import co.uk.zaltevel.android.model.ActionType
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.DateTimeHelper
import co.uk.zaltevel.android.utils.GooglePayUtils
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.widgets.RelativeTimeOffset
import com.google.android.gms.wallet.PaymentsClient
import com.google.gson.Gson
import ctt.uk.co.api.zaltevel.rest.models.data.enums.CardType
import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.ArrayList

class FirstBookingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Written after each successful account-details load, in loadInitialData and loadSmsSettings.
     * It becomes true whenever smsStop is not exactly true, which includes false, a null smsStop
     * and null SMS settings. It stays false until one of those loads succeeds.
     */
    var textReceiptsDisabled = false
        private set
    /**
     * Holds every choice of the current booking. Reading it before loadDataIntoModel or setZone
     * throws UninitializedPropertyAccessException. Replacing it through setZone discards every
     * choice made so far.
     */
    lateinit var sessionBuilder: SessionBuilder
    /**
     * Only the price check is kept here. loadPriceCheck unsubscribes the previous one before
     * starting, so an earlier, slower response cannot overwrite the status of a newer check.
     */
    private var subscription: Subscription? = null
    private val tag = FirstBookingViewModel::class.java.simpleName
    /**
     * The zone the booking is for, as handed to loadDataIntoModel.
     */
    val zone = MutableLiveData<ParkingZone>()
    /**
     * Payment methods and account details loaded when the flow starts; null until loadInitialData
     * has succeeded.
     */
    val initialData = MutableLiveData<CombinedPaymentAndSmsSettings>()
    /**
     * The LiveData that loadInitialData returns. Every call returns this same object, so an
     * observer also sees later reloads.
     */
    val initialDataStatus = MutableLiveData<Result>()
    /**
     * Written by loadTariffs, startPaymentFlow and parkAgain, and only with successful responses.
     * selectDuration searches the tariffs held here.
     */
    val tariffs = MutableLiveData<BookingOptionsResponse>()
    val durationText = MutableLiveData<String>()
    val endsAtText = MutableLiveData<String>()
    val favouriteSelected = MutableLiveData<Boolean>()
    val endMessage = MutableLiveData<String>()
    val showSmsPrompt = MutableLiveData<Boolean>()
    val paymentRequired = MutableLiveData<Boolean>()
    /**
     * Set true by selectDuration when no tariff matched exactly and a nearest one was taken
     * instead. Only resetDuration sets it back to false; an exact match leaves it as it was.
     */
    val durationAdjusted = MutableLiveData<Boolean>(false)
    val paymentMethods = MutableLiveData<ArrayList<IdHolder>>()
    /**
     * Null is allowed, since it takes the loader's acceptedCardTypes as given.
     */
    val acceptedCardTypes = MutableLiveData<List<CardType>?>()
    val paymentResponse = MutableLiveData<PaymentMethodsResponse>()
    val vehicles = MutableLiveData<ArrayList<Vehicle>>()
    /**
     * Takes the additionalRc field of a successful price check.
     */
    val sessionToken = MutableLiveData<String>()
    val vehicleStatus = MutableLiveData<Result>()
    val tariffStatus = MutableLiveData<Result>()
    val smsSettingsStatus = MutableLiveData<Result>()
    val paymentMethodStatus = MutableLiveData<Result>()
    val priceCheckStatus = MutableLiveData<Result>()
    val priceCheckResponse = MutableLiveData<AdditionalRcResponse>()
    /**
     * Receives the raw Throwable when the price check or startPaymentFlow fails before any
     * response arrives.
     */
    val error = MutableLiveData<Throwable>()
    /**
     * True after startPaymentFlow when the selected payment method is missing from the freshly
     * loaded list, or when nothing was selected.
     */
    val paymentMethodUnavailable = MutableLiveData<Boolean>()
    val session = MutableLiveData<ParkingSession2>()
    /**
     * Set on every selectVehicle call and on every successful addVehicle, so a true value from an
     * earlier vehicle is cleared when the next one is allowed.
     */
    val vehicleNotAllowed = MutableLiveData<Boolean>()
    /**
     * Filled by loadZones, and only when its response succeeds.
     */
    val zonesResponse = MutableLiveData<VehiclesResponse>()
    val addAnotherVehicle = MutableLiveData<Boolean>(false)
    private val googlePayUtils = GooglePayUtils()
    private val paymentsUtils = PaymentsUtils()
    private val dateUtils = DateTimeHelper()
    /**
     * Written only by checkSmsSettingsIncomplete.
     */
    val smsSettingsIncomplete = MutableLiveData<Boolean>()
    /**
     * Written only by checkMissingPaymentMethod.
     */
    val missingPaymentMethod = MutableLiveData<Boolean>()
    val smsNotEnabled = MutableLiveData<Boolean>(false)
    /**
     * Set only by selectVehicle. loadVehicles, addVehicle and parkAgain change
     * sessionBuilder.vehicle without touching this field.
     */
    val vehicleSelection = MutableLiveData<Vehicle>()
    /**
     * Set true once the user has closed the AutoPay notice on the tariffs page.
     */
    val dialogDismissed = MutableLiveData<Boolean>()
    /**
     * The zone's event-day notes, shown beside the SMS and payment choices.
     */
    val eventNotes: LiveData<String?> = Transformations.map(zone) { it?.zoneEventNotes }
    /**
     * True when the zone's session costs nothing, so only the SMS choices are asked for.
     */
    val smsOnly = MutableLiveData<Boolean>()
    /**
     * Set once an extension or park-again booking has been set up, so a recreated loading page
     * does not set it up a second time.
     */
    val bookingStarted = MutableLiveData<Boolean>()
    /**
     * Set false once a card added during the flow is back in the payment methods and selected.
     */
    val isAddingPaymentMethod = MutableLiveData<Boolean>(false)
    /**
     * Which of email, mobile and password the account holds, as the finish page asks for the rest.
     */
    val securityPreferences = MutableLiveData<SecurityPreferencesResponse>()
    /**
     * The account's saved favourite for this zone; null when it has none.
     */
    val favourite = MutableLiveData<ParkingSession?>()

    /**
     * Takes the zone the activity was started with. The builder is made anew only for another
     * zone, so a recreated activity keeps the choices already made.
     */
    fun loadDataIntoModel(parkingZone: ParkingZone) {
        // The isInitialized check must come first; otherwise reading sessionBuilder.zone on the
        // first call would throw.
        if (!this::sessionBuilder.isInitialized || sessionBuilder.zone.zoneId != parkingZone.zoneId) {
            setZone(parkingZone)
        }
        // Set on every call, even when the builder is kept. This makes eventNotes and
        // autoPayPermitted follow the zone object that was passed in last.
        zone.value = parkingZone
    }

    /**
     * Loads payment methods and then the account details (for the SMS settings) in one go. A
     * payment method is chosen by default only when none is selected yet.
     */
    fun loadInitialData(): LiveData<Result> {
        // The status is reset to NONE before the request starts, so observers can tell that a load
        // is in progress.
        initialDataStatus.value = Result.NONE
        // For each payment result the second request is made. The combiner then joins both results
        // into the CombinedPaymentAndSmsSettings handled below, which carries paymentResult and
        // userDetails.
        loadPaymentMethodsObservable()
            .flatMap(UserRequestFunc(this), PaymentUserCombiner.INSTANCE)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ combined ->
                val paymentResult = combined.paymentResult
                paymentResponse.value = paymentResult.paymentMethodResponse
                acceptedCardTypes.value = paymentResult.acceptedCardTypes
                paymentMethods.value = paymentResult.accountPaymentMethods
                // A method the user has already picked survives a reload. Only an empty selection
                // gets the default.
                if (sessionBuilder.paymentMethod.value == null) {
                    defaultPaymentMethod(paymentResult.accountPaymentMethods)?.let {
                        sessionBuilder.setPaymentMethod(it)
                    }
                }
                // A failed account-details response only skips the SMS part. initialData is still
                // set and the status still becomes DEFAULT, so needsAccountData reports false
                // afterwards.
                if (combined.userDetails.success) {
                    sessionBuilder.setSmsSettings(combined.userDetails.smsSettings)
                    textReceiptsDisabled = combined.userDetails.smsSettings?.smsStop != true
                }
                initialData.value = combined
                // The payment methods are loaded now, so the payment pages need not load them
                // again.
                paymentMethodStatus.value = Result.DEFAULT
                initialDataStatus.value = Result.DEFAULT
            }, ErrorStatusAction(initialDataStatus))
        return initialDataStatus
    }

    /**
     * Builds the payment-card request from the zone id, the selected vehicle's id (null when no
     * vehicle is chosen) and the country "GB". The remote flag is read again on every call, so a
     * flag change takes effect at the next load.
     */
    private fun loadPaymentMethodsObservable(): Observable<PaymentMethodsLoader.PaymentMethodsResult> {
        val thirdPartyPaymentEnabled = RemoteConfig.getInstance().getBoolean("enable_third_party_payment")
        val task = PaymentCardTask(
            getApplication(),
            sessionBuilder.zone.zoneId.toString(),
            sessionBuilder.vehicle.value?.vehicleId,
            "GB"
        )
        // The permit id is sent only when it parses as an Int. For example, "12" is sent as 12,
        // while "A12" or a missing permit sends nothing.
        sessionBuilder.permit.value?.id?.toIntOrNull()?.let { task.setPermitId(it) }
        return PaymentMethodsLoader(
            task.execute(),
            thirdPartyPaymentEnabled,
            googlePayUtils,
            paymentsUtils,
            createPaymentsClient()
        ).getPaymentMethods()
    }

    // 1 is the production wallet environment, 3 the test one
    private fun createPaymentsClient(): PaymentsClient {
        return if ("release" == "release") {
            paymentsUtils.createPaymentsClient(getApplication(), 1)
        } else {
            paymentsUtils.createPaymentsClient(getApplication(), 3)
        }
    }

    /**
     * The response type is UserDetails, and its smsSettings are what this class reads from it.
     */
    private fun getSmsSettingsObservable(): Observable<UserDetails> {
        return GetVehiclesRequest(getApplication()).execute()
    }

    /**
     * Uses whatever vehicle the builder holds at call time. parkAgain calls requestTariffs
     * directly with the vehicle it has just matched.
     */
    private fun requestTariffsForSelectedVehicle(excludeThirdPartyData: Boolean? = null): Observable<BookingOptionsResponse> {
        return requestTariffs(sessionBuilder.vehicle.value?.vehicleId, excludeThirdPartyData)
    }

    /**
     * A missing vehicle id is sent as an empty string. The start time is sent in ISO form with
     * zone only when a date is set. The permit id goes through the same Int parse as the payment
     * request.
     */
    private fun requestTariffs(vehicleId: String?, excludeThirdPartyData: Boolean? = null): Observable<BookingOptionsResponse> {
        return TariffsRequest(
            getApplication(),
            sessionBuilder.zone.zoneId.toString(),
            vehicleId ?: "",
            sessionBuilder.dateTime.value?.let { dateUtils.isoFormatWithZone.format(it.timeInMillis) },
            sessionBuilder.bayNumber.value,
            sessionBuilder.permit.value?.permitTypeId,
            sessionBuilder.permit.value?.id?.toIntOrNull(),
            excludeThirdPartyData
        ).execute()
    }

    /**
     * Failure outcomes differ in their label. The server's first error message is used when there
     * is one; the generic message is used otherwise, including an unsuccessful response with no
     * errors.
     */
    fun loadSmsSettings(): LiveData<Result> {
        smsSettingsStatus.value = Result.NONE
        getSmsSettingsObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
            if (response.success) {
                sessionBuilder.setSmsSettings(response.smsSettings)
                textReceiptsDisabled = response.smsSettings?.smsStop != true
                smsSettingsStatus.value = Result.DEFAULT
            } else if (!response.errors.isNullOrEmpty()) {
                // errorMessage can still return null here if the first error carries no message.
                smsSettingsStatus.value = Result.EMPTY.withLabel(errorMessage(response))
            } else {
                smsSettingsStatus.value = Result.EMPTY.withLabel(
                    UiUtils.getGenericErrorMessage(getApplication())
                )
            }
        }, ErrorStatusNotifier(smsSettingsStatus))
        return smsSettingsStatus
    }

    /**
     * Returns the shared tariffStatus. loadPaymentStatus depends on this identity, because it
     * removes tariffStatus as the source it added.
     */
    fun loadTariffs(excludeThirdPartyData: Boolean? = null): MutableLiveData<Result> {
        tariffStatus.value = Result.NONE
        requestTariffsForSelectedVehicle(excludeThirdPartyData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
            if (response.success) {
                tariffs.value = response
                tariffStatus.value = Result.DEFAULT
            } else if (hasErrors(response)) {
                // hasErrors has just confirmed the list is non-empty, so index 0 exists. Only the
                // first error's code and message reach the status.
                val apiError = response.errors!![0]
                tariffStatus.value = Result.EMPTY.withCode(apiError.errorCode, apiError.errorMessage)
            } else {
                tariffStatus.value = Result.EMPTY
            }
        }, ErrorStatusSetter(tariffStatus))
        return tariffStatus
    }

    /**
     * On success the account's vehicle list replaces vehicles, and the account's preferred vehicle
     * may be selected.
     */
    fun loadVehicles(): LiveData<Result> {
        vehicleStatus.value = Result.NONE
        ZonesTask(getApplication(), false).execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response ->
            if (response.success) {
                vehicles.value = response.vehicles
                // The preferred vehicle is applied only when nothing is selected yet. A preferred
                // id absent from the list selects nothing.
                if (!response.preferred.isNullOrEmpty() && sessionBuilder.vehicle.value == null) {
                    response.vehicles.firstOrNull { it.vehicleId == response.preferred }?.let {
                        sessionBuilder.vehicle.value = it
                    }
                }
                vehicleStatus.value = Result.DEFAULT
            } else if (hasErrors(response)) {
                vehicleStatus.value = Result.EMPTY.withLabel(errorMessage(response))
            } else {
                vehicleStatus.value = Result.EMPTY
            }
        }, ErrorStatusUpdater(vehicleStatus))
        return vehicleStatus
    }

    /**
     * The vehicle the flow can take without asking: null whenever the vehicle page has to be
     * shown, otherwise the permit's single vehicle or the vehicle already selected.
     */
    fun findAutoselectedVehicle(): Vehicle? {
        // Showing the vehicle page takes priority over any automatic choice.
        if (shouldShowVehicleSelection()) {
            return null
        }
        // A single-vehicle permit wins over the builder's current vehicle. When neither exists,
        // the result is null.
        return getPermitVehicle() ?: sessionBuilder.vehicle.value
    }

    /**
     * A vehicle whose type the zone does not allow is not selected; vehicleNotAllowed tells the
     * page instead.
     */
    fun selectVehicle(vehicle: Vehicle) {
        val notAllowed = !isVehicleTypeAllowed(vehicle)
        vehicleNotAllowed.value = notAllowed
        if (!notAllowed) {
            sessionBuilder.vehicle.value = vehicle
            vehicleSelection.value = vehicle
        }
    }

    /**
     * A vehicle passes when it is null, its type is null, or the zone lists no restrictions;
     * otherwise its type has to be in the list. For example, with restrictions holding only type
     * A, a vehicle of type B is refused.
     */
    private fun isVehicleTypeAllowed(vehicle: Vehicle?): Boolean {
        val restrictions = sessionBuilder.zone.vehicleRestrictions
        return vehicle?.vehicleType == null || restrictions.isNullOrEmpty() || restrictions.contains(vehicle.vehicleType)
    }

    /**
     * Whether the zone takes AutoPay bookings; an account registered for AutoPay is told so when
     * it books a zone that does not.
     */
    fun autoPayPermitted(): LiveData<Boolean> {
        // A new LiveData is built from the zone's value at call time, so it does not follow later
        // zone changes. It is false while the zone is unset or autoPayEnabled is null.
        return MutableLiveData(zone.value?.autoPayEnabled == true)
    }

    /**
     * The zone takes bookings that started earlier (late pay), as ParkViewModel reads it.
     */
    fun isLatePay(): Boolean {
        val parkingZone = sessionBuilder.zone
        // Both conditions are required. For example, allowLatePay true with maxLatePayDays null
        // counts as 0 days and gives false.
        return parkingZone.allowLatePay == true && (parkingZone.maxLatePayDays ?: 0) > 0
    }

    /**
     * A new start time makes the chosen tariff or duration stale.
     */
    fun resetDuration() {
        // The tariff and the custom duration are both cleared, so buildPriceCheckRequest sends no
        // duration until a new one is chosen.
        sessionBuilder.selectTariff(null)
        sessionBuilder.customDuration.value = null
        durationAdjusted.value = false
    }

    /**
     * The flow extends an existing session (started with an audit link to extend).
     */
    fun isExtension(): Boolean {
        return sessionBuilder.extendAuditLink != null
    }

    /**
     * The expiry-reminder upsell is offered when the remote flag "show_sms_upsell" is on.
     */
    fun isSmsExpiryEnabled(): Boolean {
        return RemoteConfig.getInstance().getBoolean("show_sms_upsell")
    }

    /**
     * A start already set more than two minutes in the past has to be chosen again.
     */
    fun mustChooseStartDate(): Boolean {
        return sessionBuilder.isDateTooEarly()
    }

    /**
     * The account data (payment methods and SMS settings) is loaded once per flow.
     */
    fun needsAccountData(): Boolean {
        // initialData stays null after a failed load, so the next call to loadAccountData tries
        // again.
        return initialData.value == null
    }

    /**
     * Loads the account data when it is missing and looks for the permit that applies to the
     * zone; the returned result tells whether one was found.
     */
    fun loadAccountData(preferredPermitId: String?): LiveData<Boolean> {
        // loadInitialData is started before checkApplicablePermit. Its payment request is
        // therefore built from whatever permit the builder already holds, not from the permit this
        // call finds.
        if (needsAccountData()) {
            loadInitialData()
        }
        return checkApplicablePermit(preferredPermitId)
    }

    fun setBayNumber(bayNumber: Int?) {
        // A null or non-positive bay is stored as given. buildPriceCheckRequest then leaves it
        // out.
        sessionBuilder.bayNumber.value = bayNumber
    }

    fun loadPriceCheck(): LiveData<Result> {
        priceCheckStatus.value = Result.NONE
        // The previous price check is dropped first, so its late result cannot overwrite this one.
        subscription?.unsubscribe()
        subscription = ValidateRequest(getApplication(), buildPriceCheckRequest()).execute()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response ->
                priceCheckResponse.value = response
                // The response is stored on the builder and in priceCheckResponse even when it
                // failed, so pages can read the server's error details.
                sessionBuilder.validation.value = response
                if (response.success) {
                    session.value = response.session
                    sessionToken.value = response.additionalRc
                    priceCheckStatus.value = Result.DEFAULT
                } else if (hasErrors(response)) {
                    // The first error's code and message are sent to analytics before the status
                    // changes.
                    logPriceCheckError(
                        "error_code" to response.errors!![0].errorCode.toString(),
                        "error_message" to errorMessage(response)
                    )
                    priceCheckStatus.value = Result.EMPTY.withLabel(errorMessage(response))
                } else {
                    logPriceCheckError(
                        "error_code" to "null",
                        "error_message" to errorMessage(response)
                    )
                    priceCheckStatus.value = Result.EMPTY
                }
            }, { e ->
                error.value = e
                priceCheckStatus.value = Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage(e))
            })
        return priceCheckStatus
    }

    /**
     * The booking summary sent to the price check, built from the session choices in the way
     * ParkViewModel.submitPayment builds its own.
     */
    private fun buildPriceCheckRequest(): BookingSummaryRequest {
        // Every optional field is set only when the builder holds a value. An unchosen vehicle id
        // is still passed as null.
        val request = BookingSummaryRequest()
        request.setVehicleId(sessionBuilder.vehicle.value?.vehicleId)
        request.setZoneId(sessionBuilder.zone.zoneId.toString())
        request.setCountryCode("GB")
        sessionBuilder.permit.value?.id?.toIntOrNull()?.let { request.setPermitId(it) }
        request.setAppVersion("7.37.2.0")
        request.setPhoneOs(Build.VERSION.RELEASE)
        request.setPhoneMake(Build.MANUFACTURER)
        request.setPhoneModel(Build.MODEL)
        sessionBuilder.smsSettings.value?.let { request.setSmsSettings(it) }
        // Only a positive bay number is sent.
        sessionBuilder.bayNumber.value?.takeIf { it > 0 }?.let { request.setBay(it.toString()) }
        sessionBuilder.dateTime.value?.let {
            request.setStartTime(dateUtils.isoFormatWithZone.format(it.timeInMillis))
            // a start more than two minutes in the past is sent as a fixed time
            if (sessionBuilder.isDateTooEarly()) {
                request.setTimescale(4)
            }
        }
        sessionBuilder.endTime.value?.let {
            request.setEndTime(dateUtils.isoFormatWithZone.format(it.timeInMillis))
            // An end time always sets the same timescale. When the start is also too early, the
            // value is simply written twice.
            request.setTimescale(4)
        }
        sessionBuilder.extendAuditLink?.let { request.setExtendAuditlink(it) }
        val tariff = sessionBuilder.tariff.value
        val customMinutes = sessionBuilder.customDuration.value
        // Duration precedence: a start/stop zone always sends 0 minutes, even if a tariff was
        // chosen; otherwise the tariff's duration and unit; otherwise the custom minutes. For
        // example, a buy-time zone with no tariff and 45 custom minutes sends 45 "Minute". With
        // neither set, no duration is sent.
        if (isStartStopZone()) {
            request.setDuration(0)
            request.setUnit("Minute")
        } else if (tariff != null) {
            request.setDuration(tariff.duration)
            request.setUnit(tariff.unit)
        } else if (customMinutes != null) {
            request.setDuration(customMinutes)
            request.setUnit("Minute")
        }
        // The method's type is its id (1 a card); the card, account or job type goes by its own id.
        sessionBuilder.paymentMethod.value?.let {
            request.setPaymentMethod(it.id)
            request.setPaymentMethodId(googlePayUtils.getPaymentMethodValue(it))
        }
        // The coupon code and offer are sent only when present.
        sessionBuilder.couponCode.value?.let { request.setDiscountCode(it) }
        sessionBuilder.offer.value?.let { request.setThirdPartyIntegration(it) }
        return request
    }

    /**
     * The request that creates the session the check-details page has priced: the same choices as
     * the price check.
     */
    fun createSessionRequest(): BookingRequest {
        // Both requests carry the same fields under the same names.
        val gson = Gson()
        // Gson drops any field that BookingRequest does not declare. A BookingRequest field with
        // no counterpart keeps its default value.
        return gson.fromJson(gson.toJson(buildPriceCheckRequest()), BookingRequest::class.java)
    }

    /**
     * A duration from the picker replaces any tariff chosen before.
     */
    fun saveDuration(duration: RelativeTimeOffset) {
        // The tariff is cleared first, so only one kind of duration is ever set.
        sessionBuilder.selectTariff(null)
        // The stored value is the total in minutes, which buildPriceCheckRequest and load later
        // read with the unit "Minute".
        sessionBuilder.customDuration.value = duration.totalMinutes
    }

    /**
     * A tariff from the list replaces any duration picked before.
     */
    fun saveTariff(tariff: TariffPeriod) {
        sessionBuilder.customDuration.value = null
        sessionBuilder.selectTariff(tariff)
    }

    /**
     * Matches a duration in milliseconds against the loaded tariffs. With tariffs of 30, 60 and
     * 120 minutes: 60 minutes matches exactly; 90 minutes takes 120 and sets durationAdjusted; 150
     * minutes finds nothing at or above it and takes 120. firstOrNull and last follow list order,
     * so these picks hold only for tariffs sorted by ascending duration. A null duration or
     * missing tariffs selects null and returns true.
     */
    fun selectDuration(durationMillis: Long?): Boolean {
        try {
            val exactTariff = tariffs.value?.tariffs?.firstOrNull {
                dateUtils.getMillisOffset(it.duration, it.unit) == durationMillis
            }
            var closestTariff: TariffPeriod? = null
            if (exactTariff == null && durationMillis != null) {
                // Prefer the next longer tariff, otherwise the longest shorter one
                closestTariff = tariffs.value?.tariffs?.firstOrNull {
                    dateUtils.getMillisOffset(it.duration, it.unit) >= durationMillis
                } ?: tariffs.value?.tariffs?.last {
                    dateUtils.getMillisOffset(it.duration, it.unit) <= durationMillis
                }
            }
            if (closestTariff != null) {
                durationAdjusted.value = true
            }
            sessionBuilder.selectTariff(exactTariff ?: closestTariff)
        } catch (e: NoSuchElementException) {
            return false
        }
        return true
    }

    fun setSession(session: ParkingSession2) {
        this.session.value = session
    }

    /**
     * Fills the finish page's texts from the created session: the duration booked, when a
     * bought-time session ends and when a start/stop one ends by itself.
     */
    fun load() {
        // Without a created session nothing is written, and all texts keep their earlier values.
        val created = session.value ?: return
        val context = getApplication<Application>()
        val tariff = sessionBuilder.tariff.value
        val customMinutes = sessionBuilder.customDuration.value
        durationText.value = when {
            isStartStopZone() -> null
            // A tariff's own description wins over a formatted duration.
            tariff != null -> if (tariff.description.isNullOrEmpty()) dateUtils.formatDuration(context, tariff.duration, tariff.unit) else tariff.description
            customMinutes != null -> dateUtils.formatDuration(context, customMinutes, "minute")
            else -> null
        }
        val expiry = created.duration?.utcExpiry?.let { dateUtils.utcIsoFormat.parse(it) }
        // durationText has already been written at this point. Only endsAtText is cleared, and
        // endMessage is left as it was.
        if (expiry == null) {
            endsAtText.value = null
            return
        }
        val time = dateUtils.getTimeFormat(context).format(expiry)
        // isToday compares against the device's current local day. An expiry after midnight
        // therefore gets the date form.
        val today = DateUtils.isToday(expiry.time)
        // A start/stop session has no booked end, so endsAtText stays null and only the
        // automatic-end message is shown.
        if (isStartStopZone()) {
            endsAtText.value = null
            endMessage.value = if (today) context.getString(R.string.start_stop_automatic_end_message_today, time)
            else context.getString(R.string.start_stop_automatic_end_message, dateUtils.getDateTimeFormat(context, false).format(expiry))
        } else {
            // The string resources are parsed as HTML, and the result is turned back into plain
            // text.
            endsAtText.value = if (today) Html.fromHtml(context.getString(R.string.session_ends_at_today, time)).toString()
            else Html.fromHtml(context.getString(R.string.session_ends_at_date, time, dateUtils.getDateFormat(context).format(expiry))).toString()
        }
    }

    /**
     * Updates the saved favourite for this zone with the booking's vehicle and duration.
     */
    fun updateFavourite(request: VehicleUpdateRequest): LiveData<Result> {
        // Requires a saved favourite; with favourite null the !! throws a NullPointerException.
        return postFavourite(favourite.value!!.id, request)
    }

    fun saveSmsSettings(smsSettings: SmsPreferences): LiveData<Result> {
        // Each call gets its own status LiveData, so concurrent saves do not share a result.
        val status = MutableLiveData<Result>()
        status.value = Result.NONE
        val request = PutUserRequest()
        request.smsSettings = smsSettings
        UserUpdateTask(getApplication(), request).execute()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                onSmsSettingsSaved(smsSettings, status, response)
            }, ErrorStatusAction(status))
        return status
    }

    /**
     * The builder takes the new settings only when the server accepts them, so it never holds
     * settings the server refused.
     */
    fun onSmsSettingsSaved(smsSettings: SmsPreferences, status: MutableLiveData<Result>, response: BaseResponse) {
        if (response.success) {
            sessionBuilder.setSmsSettings(smsSettings)
            status.value = Result.DEFAULT
        } else if (hasErrors(response)) {
            status.value = Result.EMPTY.withLabel(response.errors!![0].errorMessage)
        } else {
            status.value = Result.EMPTY
        }
    }

    /**
     * Asks when this is a first booking or when any of the three SMS choices is unset. For
     * example, all three set and not a first booking gives false. With no settings loaded, the
     * answer is just isFirstTimeParking.
     */
    fun shouldShowSmsSettings(isFirstTimeParking: Boolean): Boolean {
        val smsSettings = sessionBuilder.smsSettings.value ?: return isFirstTimeParking
        return smsSettings.smsReminder == null ||
            smsSettings.smsStop == null ||
            smsSettings.smsConfirm == null ||
            isFirstTimeParking
    }

    fun logPriceCheckCalled(vararg parameters: Pair<String, String?>?) {
        logAnalyticsEvent("price_check_called", *parameters)
    }

    fun logPriceCheckError(vararg parameters: Pair<String, String?>?) {
        logAnalyticsEvent("price_check_error_occurred", *parameters)
    }

    /**
     * Null pairs are skipped and null values are passed on as they are. The event goes to every
     * tracker behind CompositeEventTracker under the given name.
     */
    fun logAnalyticsEvent(event: String, vararg parameters: Pair<String, String?>?) {
        val bundle = EventPropertiesBuilder()
        for (parameter in parameters) {
            if (parameter == null) continue
            bundle.putString(parameter.first, parameter.second)
        }
        CompositeEventTracker.getInstance(getApplication()).track(event, bundle.getParams())
    }

    /**
     * Posts the new vehicle, then reloads the account's vehicles. The combiner pairs both
     * responses into the result handled below, whose fields match CombinedResponse.
     */
    fun addVehicle(vehicle: Vehicle): LiveData<Result> {
        val status = MutableLiveData<Result>()
        status.value = Result.NONE
        PostVehicleRequest(getApplication(), vehicle).execute()
            .flatMap(LoadTaskFunc(this), VehicleListCombiner.INSTANCE)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response ->
                if (response.allVehicles.success) {
                    // The reloaded list is applied even when adding failed, as long as the list
                    // request itself succeeded.
                    vehicles.value = response.allVehicles.vehicles
                }
                if (response.addVehicleResponse.success) {
                    val addedVehicle = response.addVehicleResponse.vehicle
                    // The zone only accepts certain vehicle types
                    val notAllowed = !isVehicleTypeAllowed(addedVehicle)
                    vehicleNotAllowed.value = notAllowed
                    if (!notAllowed) {
                        // A vehicle whose type the zone refuses stays on the account but is not
                        // selected.
                        sessionBuilder.vehicle.value = addedVehicle
                    }
                    status.value = Result.DEFAULT
                } else if (hasErrors(response.addVehicleResponse)) {
                    val apiError = response.addVehicleResponse.errors!![0]
                    status.value = Result.EMPTY.withCode(apiError.errorCode, apiError.errorMessage)
                } else {
                    status.value = Result.EMPTY
                }
            }, ViewModelErrorAction(this, status))
        return status
    }

    /**
     * The returned status is filled by PostFavouriteAction on a response and by ErrorStatusAction
     * on a failure.
     */
    fun postFavourite(favouriteId: Int, request: VehicleUpdateRequest): LiveData<Result> {
        val status = MutableLiveData<Result>()
        status.value = Result.NONE
        UpdateFavouriteCall(getApplication(), favouriteId, request).execute()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(PostFavouriteAction(status), ErrorStatusAction(status))
        return status
    }

    /**
     * Chains payment methods, then a price check, then tariffs for the selected vehicle, with each
     * combiner joining the results into one object. There is no status LiveData: failures reach
     * only error, and a price check that returned success false is still stored in
     * priceCheckResponse.
     */
    fun startPaymentFlow() {
        loadPaymentMethodsObservable()
            .flatMap({
                // The analytics event is logged each time this chain reaches its price check.
                logPriceCheckCalled("Page" to FirstBookingViewModel::class.java.simpleName)
                ValidateRequest(getApplication(), buildPriceCheckRequest()).execute()
            }, PaymentPriceCombiner.INSTANCE)
            .flatMap({ requestTariffsForSelectedVehicle() }, ResultVehicleCombiner.INSTANCE)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ combined ->
                val tariffResponse = combined.bookingOptions
                // bookingOptions can be null, and only a successful tariff response replaces
                // tariffs.
                if (tariffResponse != null && tariffResponse.success) {
                    tariffs.value = tariffResponse
                }
                var paymentMethodFound = false
                val selectedPaymentMethod = sessionBuilder.paymentMethod.value
                for (zaltevelPaymentMethod in combined.paymentResult.accountPaymentMethods) {
                    // Methods are compared by their value key rather than identity, so a freshly
                    // loaded instance of the selected method still counts as found. With nothing
                    // selected, paymentMethodUnavailable ends up true.
                    if (selectedPaymentMethod != null &&
                        googlePayUtils.getPaymentMethodValue(zaltevelPaymentMethod) == googlePayUtils.getPaymentMethodValue(selectedPaymentMethod)
                    ) {
                        paymentMethodFound = true
                    }
                }
                // Payment data is published whether or not the selected method was found.
                acceptedCardTypes.value = combined.paymentResult.acceptedCardTypes
                paymentMethods.value = combined.paymentResult.accountPaymentMethods
                paymentResponse.value = combined.paymentResult.paymentMethodResponse
                priceCheckResponse.value = combined.priceCheckResponse
                paymentMethodUnavailable.value = !paymentMethodFound
            }, { e ->
                error.value = e
            })
    }

    /**
     * Returns a cold chain without subscribing, so the caller picks the schedulers. postValue is
     * used because the steps may run off the main thread. Each step either feeds the next or fails
     * the whole chain with a Throwable whose message names the step: the vehicle list, the vehicle
     * match, the tariffs, the payment methods or the SMS settings.
     */
    fun parkAgain(vehicleVrn: String?): Observable<Boolean> {
        return ZonesTask(getApplication(), false).execute()
            .flatMap { response ->
                if (response.success) {
                    vehicles.postValue(response.vehicles)
                    // The registration is compared exactly. A null vehicleVrn matches only a
                    // vehicle whose vrm is also null.
                    Observable.just<Vehicle?>(response.vehicles.firstOrNull { vehicleVrn == it.vrm })
                } else {
                    Observable.error<Vehicle?>(Throwable("park_again_vehicles_fail"))
                }
            }
            .flatMap { vehicle ->
                if (vehicle != null) {
                    sessionBuilder.vehicle.postValue(vehicle)
                    // The matched vehicle's id is passed in directly instead of being read back
                    // from the builder, whose postValue may not have landed yet.
                    requestTariffs(vehicle.vehicleId)
                } else {
                    Observable.error<BookingOptionsResponse>(Throwable("park_again_no_vehicle"))
                }
            }
            .flatMap { tariffResponse ->
                if (tariffResponse.success) {
                    tariffs.postValue(tariffResponse)
                    loadPaymentMethodsObservable()
                } else {
                    Observable.error<PaymentMethodsLoader.PaymentMethodsResult>(Throwable("park_again_tariffs_fail"))
                }
            }
            .flatMap { paymentResult ->
                if (paymentResult.paymentMethodResponse.success) {
                    acceptedCardTypes.postValue(paymentResult.acceptedCardTypes)
                    paymentMethods.postValue(paymentResult.accountPaymentMethods)
                    paymentResponse.postValue(paymentResult.paymentMethodResponse)
                    getSmsSettingsObservable()
                } else {
                    Observable.error<UserDetails>(Throwable("park_again_payments_fail"))
                }
            }
            .flatMap { smsSettingsResponse ->
                if (smsSettingsResponse.success) {
                    // The settings are posted straight into the builder's LiveData;
                    // textReceiptsDisabled is not updated on this path.
                    sessionBuilder.smsSettings.postValue(smsSettingsResponse.smsSettings)
                    Observable.just<Boolean>(true)
                } else {
                    Observable.error<Boolean>(Throwable("park_again_sms_fail"))
                }
            }
    }

    /**
     * Start/stop zones never need a duration. A buy-time zone needs one unless the booking preset
     * has both a value and a description.
     */
    fun isDurationSelectionRequired(): Boolean {
        if (!isStartStopZone()) {
            val preset = sessionBuilder.bookingPreset.value
            if (preset == null || preset.value == null || preset.description == null) {
                return true
            }
        }
        return false
    }

    /**
     * A null or 0 charge method is buy-time; any other value is start-stop, as ParkViewModel reads
     * it.
     */
    fun isStartStopZone(): Boolean {
        val chargeMethod = sessionBuilder.zone.chargeMethod
        return chargeMethod != null && chargeMethod != ActionType.BUYTIME.value
    }

    /**
     * Barrier car parks are the ParkBee start-stop ones.
     */
    fun isBarrierZone(): Boolean {
        return sessionBuilder.zone.provider == Provider.ParkBee && isStartStopZone()
    }

    /**
     * True for a free session or when a payment method is chosen. With no session yet, the cost
     * counts as 0, so the result is true.
     */
    fun isSessionComplete(): Boolean {
        return (session.value?.costs?.total ?: 0) == 0 || sessionBuilder.paymentMethod.value != null
    }

    // The vehicle of a permit that covers exactly one vehicle
    fun getPermitVehicle(): Vehicle? {
        // Only zones with permits take part. The permit must list exactly one vehicle, which is
        // then looked up by vrm in the loaded account vehicles, so the result is null until
        // vehicles are loaded.
        if (isPermitZone()) {
            val permit = sessionBuilder.permit.value?.takeIf { it.vehicles?.size == 1 }
            if (permit != null) {
                val vrn = permit.vehicles?.firstOrNull()?.vrm
                return vehicles.value?.firstOrNull { it.vrm == vrn }
            }
        }
        return null
    }

    fun checkMissingPaymentMethod(): Boolean {
        val paymentMethod = sessionBuilder.paymentMethod.value
        // The flag is published before returning, so a page can react without calling again.
        missingPaymentMethod.value = paymentMethod == null
        return paymentMethod == null
    }

    fun isPermitZone(): Boolean {
        return sessionBuilder.zone.isPermitOnly || sessionBuilder.zone.isHasPermits
    }

    /**
     * Incomplete when there are no settings or any of reminder, stop or confirm is null. This is
     * the same test as shouldShowSmsSettings without the first-booking case.
     */
    fun checkSmsSettingsIncomplete(): Boolean {
        val smsSettings = sessionBuilder.smsSettings.value
        val incomplete = !(smsSettings != null &&
            smsSettings.smsReminder != null &&
            smsSettings.smsStop != null &&
            smsSettings.smsConfirm != null)
        smsSettingsIncomplete.value = incomplete
        return incomplete
    }

    /**
     * Parking again and barrier zones never qualify. Otherwise a vehicle or a permit has to be
     * required by the builder.
     */
    fun canContinueToPayment(): Boolean {
        return !sessionBuilder.isParkingAgain &&
            !isBarrierZone() &&
            (sessionBuilder.isVehicleRequired || sessionBuilder.isPermitRequired)
    }

    fun hasBookingPreset(): Boolean {
        return sessionBuilder.bookingPreset.value != null
    }

    fun shouldShowVehicleSelection(): Boolean {
        // Hidden when parking again, when a booking preset exists, or when the selected vehicle
        // already is the permit's single vehicle.
        return !sessionBuilder.isParkingAgain &&
            (getPermitVehicle() != sessionBuilder.vehicle.value || sessionBuilder.vehicle.value == null) &&
            !hasBookingPreset()
    }

    /**
     * Loads payment methods first. If the preset has no description, it then loads tariffs and
     * selects the preset's duration among them. Otherwise the payment result is passed straight
     * on. For example, with no preset, preset?.description is null, so tariffs are loaded and
     * selectDuration(null) clears the tariff.
     */
    fun loadPaymentStatus(excludeThirdPartyData: Boolean = false): LiveData<Result> {
        val preset = sessionBuilder.bookingPreset.value
        val result = MediatorLiveData<Result>()
        // loadPaymentMethods sets its status to NONE before returning, so the first value seen
        // here is NONE and is ignored.
        result.addSource(loadPaymentMethods()) { paymentStatus ->
            if (paymentStatus == Result.DEFAULT) {
                if (preset?.description.isNullOrEmpty()) {
                    // No preset label, so the tariffs are needed to select the preset duration
                    result.addSource(loadTariffs(excludeThirdPartyData)) { tariffLoadStatus ->
                        result.value = tariffLoadStatus
                        // Once the tariff load ends in any state other than NONE, the source is
                        // dropped. This keeps later tariff reloads from re-driving this result.
                        if (tariffLoadStatus != null && tariffLoadStatus != Result.NONE) {
                            result.removeSource(tariffStatus)
                        }
                        if (tariffLoadStatus != null && tariffLoadStatus == Result.DEFAULT) {
                            // The preset value and unit are turned into milliseconds so
                            // selectDuration can match them against tariffs.
                            selectDuration(preset?.value?.let { dateUtils.getMillisOffset(it, preset.unit) })
                        }
                    }
                } else {
                    result.value = paymentStatus
                }
            }
            if (paymentStatus == Result.EMPTY) {
                result.value = paymentStatus
            }
            if (paymentStatus != Result.NONE) {
                // paymentMethodStatus is shared with loadInitialData, which also writes DEFAULT to
                // it. Dropping the source after the first final state stops such later writes from
                // starting the tariff step again.
                result.removeSource(paymentMethodStatus)
            }
        }
        return result
    }

    /**
     * Goes to the check page only when the SMS prompt is on, settings are loaded and both reminder
     * and stop are false. Even then, a start/stop zone whose confirm is not false goes to payment.
     * Every other case also goes to payment.
     */
    fun getPaymentNavAction(): Int {
        val smsSettings = sessionBuilder.smsSettings.value
        if (showSmsPrompt.value == true && smsSettings != null) {
            if (smsSettings.smsReminder == false && smsSettings.smsStop == false) {
                if (smsSettings.smsConfirm != false && isStartStopZone()) {
                    return R.id.action_paymentload_to_payment
                }
                return R.id.action_paymentload_to_check
            }
        }
        return R.id.action_paymentload_to_payment
    }

    fun loadPaymentMethods(): LiveData<Result> {
        paymentMethodStatus.value = Result.NONE
        loadPaymentMethodsObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
            paymentResponse.value = result.paymentMethodResponse
            if (result.paymentMethodResponse.success) {
                acceptedCardTypes.value = result.acceptedCardTypes
                paymentMethods.value = result.accountPaymentMethods
                // SUCCESS is published before a default method is picked. setValue notifies active
                // observers synchronously, so an observer reacting to SUCCESS sees the payment
                // method as it was before setPaymentMethod runs.
                paymentMethodStatus.value = Result.DEFAULT
                if (sessionBuilder.paymentMethod.value == null) {
                    defaultPaymentMethod(result.accountPaymentMethods)?.let {
                        sessionBuilder.setPaymentMethod(it)
                    }
                }
            } else if (hasErrors(result.paymentMethodResponse)) {
                paymentMethodStatus.value = Result.EMPTY.withLabel(errorMessage(result.paymentMethodResponse))
            } else {
                paymentMethodStatus.value = Result.EMPTY.withLabel(
                    UiUtils.getGenericErrorMessage(getApplication())
                )
            }
        }, { e ->
            val message = UiUtils.extractApiErrorMessage(e)
            if (!message.isNullOrEmpty()) {
                paymentMethodStatus.value = Result.EMPTY.withLabel(message)
            } else {
                paymentMethodStatus.value = Result.EMPTY.withLabel(
                    UiUtils.getGenericErrorMessage(getApplication())
                )
            }
        })
        return paymentMethodStatus
    }

    /**
     * The first usable method the account holds, in the loader's order (wallets, cards, corporate
     * accounts); null when there is none.
     */
    private fun defaultPaymentMethod(methods: List<IdHolder>): IdHolder? {
        // Any method that is not a PaymentCard is taken as it is; a card is taken only when
        // isCanUse holds.
        return methods.firstOrNull { it !is app.account.model.PaymentCard || it.isCanUse }
    }

    /**
     * Non-success responses are dropped without a status, and errors go only to
     * CrashlyticsErrorLogger.
     */
    fun loadZones() {
        ZonesTask(getApplication(), false).execute()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response ->
                if (response.success) {
                    zonesResponse.value = response
                }
            }, CrashlyticsErrorLogger.INSTANCE)
    }

    fun checkApplicablePermit(preferredPermitId: String?): LiveData<Boolean> {
        val haveApplicablePermit = MutableLiveData<Boolean>()
        // The preferred id is stored before the search starts, so getPreferredPermitId returns it
        // straight away.
        sessionBuilder.preferredPermitId.value = preferredPermitId
        PermitFinder(getApplication(), sessionBuilder.zone, preferredPermitId).findPermit()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ permit ->
                if (permit != null) {
                    // Only a found permit is written. When none is found, any permit already on
                    // the builder stays in place.
                    sessionBuilder.permit.value = permit
                    haveApplicablePermit.value = true
                } else {
                    haveApplicablePermit.value = false
                }
            }, PermitDeniedAction(haveApplicablePermit))
        return haveApplicablePermit
    }

    fun getPreferredPermitId(): String? {
        return sessionBuilder.preferredPermitId.value
    }

    fun setZone(zone: ParkingZone) {
        // Replaces every choice made so far with a fresh builder for this zone.
        sessionBuilder = SessionBuilder(zone)
    }

    fun updateAccount(request: PutUserRequest): LiveData<Result> {
        val status = MutableLiveData<Result>()
        status.value = Result.NONE
        // Each call gets its own status LiveData, which GenericResponseAction or ErrorStatusAction
        // fills.
        UserUpdateTask(getApplication(), request).execute()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(GenericResponseAction(status), ErrorStatusAction(status))
        return status
    }

    private fun hasErrors(response: BaseResponse): Boolean {
        // True only for a non-empty errors list. Null and empty lists both count as no errors.
        return !response.errors.isNullOrEmpty()
    }

    private fun errorMessage(response: BaseResponse): String? {
        // Only the first error's message is used; the result is null when there are no errors.
        return response.errors?.firstOrNull()?.errorMessage
    }

    @Keep
    companion object

    /**
     * The shape of the addVehicle result: the response for the vehicle just added and the reloaded
     * account vehicle list.
     */
    data class CombinedResponse(
        val addVehicleResponse: VehicleDetailsResponse,
        val allVehicles: VehiclesResponse
    )

    /**
     * What loadInitialData stores in initialData. needsAccountData treats its presence as the
     * account data being loaded.
     */
    data class CombinedPaymentAndSmsSettings(
        val paymentResult: PaymentMethodsLoader.PaymentMethodsResult,
        val userDetails: UserDetails
    )

    /**
     * bookingOptions is null until the tariff result is merged in.
     */
    data class CombinedPaymentTariffAndPricecheck(
        val paymentResult: PaymentMethodsLoader.PaymentMethodsResult,
        val priceCheckResponse: AdditionalRcResponse,
        var bookingOptions: BookingOptionsResponse?
    )
}
