package co.uk.zaltevel.android.firstBooking

import android.app.Application
import android.text.TextUtils
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import analytics.AnalyticsBundle
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.AppHelper
import co.uk.zaltevel.android.utils.DateUtils
import co.uk.zaltevel.android.utils.ErrorUtils
import co.uk.zaltevel.android.utils.FavouriteUtils
import co.uk.zaltevel.android.utils.PaymentMethodMapper
import co.uk.zaltevel.android.utils.ServiceLocator
import co.uk.zaltevel.android.utils.SessionUtils
import co.uk.zaltevel.android.utils.VehicleUtils
import ctt.uk.co.api.zaltevel.rest.models.data.Favourite
import ctt.uk.co.api.zaltevel.rest.models.data.SMSSettings
import ctt.uk.co.api.zaltevel.rest.models.data.Session
import ctt.uk.co.api.zaltevel.rest.models.data.Zone
import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider
import device.DeviceIdProvider
import errorhandling.ErrorHandlers
import helpers.defaultPaymentMethod
import helpers.durationToMillis
import helpers.isBarrierZone
import helpers.isStartStopZone
import helpers.parseDuration
import helpers.sessionDurationText
import helpers.zoneType
import models.Tariff
import models.TicketResult
import models.Vehicle
import paymentmethods.ApplicablePermitTask
import paymentmethods.PaymentMethodsLoader
import payments.RinggoPaymentMethod
import pricecheck.PriceCheckRequest
import requests.UpdateAccountRequest
import requests.UpdateFavouriteRequest
import requests.UpdateSmsSettingsRequest
import responsehelpers.errorMessage
import responsehelpers.firstError
import responsehelpers.hasErrors
import responses.AddVehicleResponse
import responses.CheckTicketResponse
import responses.GetPaymentMethodsResponse
import responses.GetSmsSettingsResponse
import responses.GetTariffsResponse
import responses.GetVehiclesResponse
import responses.GetZonesResponse
import responses.PriceCheckResponse
import co.uk.zaltevel.android.model.Result
import status.ParkingType
import status.PaymentType
import tasks.AddVehicleRequestTask
import tasks.CheckTicketRequestTask
import tasks.GetFavouritesRequestTask
import tasks.GetPaymentMethodsRequestTask
import tasks.GetSmsSettingsRequestTask
import tasks.GetTariffsRequestTask
import tasks.GetVehiclesRequestTask
import tasks.GetZonesRequestTask
import tasks.PriceCheckRequestTask
import tasks.UpdateAccountRequestTask
import tasks.UpdateFavouriteRequestTask
import tasks.UpdateSmsSettingsRequestTask
import types.PaymentOption
import types.ZoneType
import com.google.android.gms.wallet.PaymentsClient
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.Subscription
import java.util.ArrayList

class FirstBookingViewModel(application: Application) : AndroidViewModel(application) {

    var textReceiptsDisabled = false
        private set
    /**
     * Set by setZone. Methods that read it before then throw UninitializedPropertyAccessException.
     */
    lateinit var sessionBuilder: SessionBuilder
    private var subscription: Subscription? = null
    private val tag = FirstBookingViewModel::class.java.simpleName
    private val tariffs = MutableLiveData<GetTariffsResponse>()
    private val durationText = MutableLiveData<String>()
    private val endsAtText = MutableLiveData<String>()
    private val favouriteSelected = MutableLiveData<Boolean>()
    private val favourite = MutableLiveData<Favourite>()
    private val endMessage = MutableLiveData<String>()
    private val showSmsPrompt = MutableLiveData<Boolean>()
    private val isPaymentRequired = MutableLiveData<Boolean>()
    /**
     * Starts false and is set true by selectDuration when no tariff matches exactly. Nothing in
     * this class resets it.
     */
    private val durationAdjusted = MutableLiveData<Boolean>(false)
    private val paymentMethods = MutableLiveData<ArrayList<RinggoPaymentMethod>>()
    private val paymentOptions = MutableLiveData<List<PaymentOption>>()
    private val paymentResponse = MutableLiveData<GetPaymentMethodsResponse>()
    private val vehicles = MutableLiveData<ArrayList<Vehicle>>()
    private val sessionToken = MutableLiveData<String>()
    private val vehicleStatus = MutableLiveData<Result>()
    private val tariffStatus = MutableLiveData<Result>()
    private val smsSettingsStatus = MutableLiveData<Result>()
    private val paymentMethodStatus = MutableLiveData<Result>()
    private val priceCheckStatus = MutableLiveData<Result>()
    private val priceCheckResponse = MutableLiveData<PriceCheckResponse>()
    private val error = MutableLiveData<Throwable>()
    private val paymentMethodUnavailable = MutableLiveData<Boolean>()
    private val session = MutableLiveData<Session>()
    private val vehicleNotAllowed = MutableLiveData<Boolean>()
    private val zonesResponse = MutableLiveData<GetZonesResponse>()
    private val paymentMethodMapper = PaymentMethodMapper()
    private val appHelper = AppHelper(application)
    private val paymentsUtils = ServiceLocator.getPaymentsUtils()
    private val dateUtils = DateUtils()
    private val favouriteUtils = FavouriteUtils()
    private val sessionUtils = SessionUtils()
    private val vehicleUtils = VehicleUtils()
    private val isSmsSettingsIncomplete = MutableLiveData<Boolean>()
    private val isMissingPaymentMethod = MutableLiveData<Boolean>()
    private val smsNotEnabled = MutableLiveData<Boolean>(false)
    private val vehicleSelection = MutableLiveData<Vehicle>()
    private val pricingResponse = MutableLiveData<CheckTicketResponse>()

    /**
     * Remote config is read on every call, so flag changes apply to the next load. The vehicle id
     * may be null when no vehicle is chosen.
     */
    private fun loadPaymentMethodsObservable(): Observable<PaymentMethodsLoader.Result> {
        val thirdPartyPaymentEnabled = RemoteConfig.getInstance().getBoolean("enable_third_party_payment")
        val useAppCheck = RemoteConfig.getInstance().getBoolean("use_app_check")
        val attestationRetryDelay = RemoteConfig.getInstance().getLong("attestation_retry_delay_sec")
        val analytics = ServiceLocator.getAnalytics(getApplication())
        val paymentMethodsObservable = GetPaymentMethodsRequestTask(
            getApplication(),
            useAppCheck,
            sessionBuilder.zone.id.toString(),
            sessionBuilder.vehicle.value?.id,
            DeviceIdProvider.getDeviceId(),
            includeSavedCards = true,
            analytics = analytics,
            attestationRetryDelay = attestationRetryDelay
        ).execute()
        return PaymentMethodsLoader(
            paymentMethodsObservable,
            thirdPartyPaymentEnabled,
            paymentMethodMapper,
            paymentsUtils,
            createPaymentsClient()
        ).load()
    }

    // 1 is the production wallet environment, 3 the test one
    private fun createPaymentsClient(): PaymentsClient {
        return if ("release" == "release") {
            paymentsUtils.createPaymentsClient(getApplication(), 1)
        } else {
            paymentsUtils.createPaymentsClient(getApplication(), 3)
        }
    }

    private fun getSmsSettingsObservable(): Observable<GetSmsSettingsResponse> {
        return GetSmsSettingsRequestTask(getApplication()).execute()
    }

    private fun requestTariffsForSelectedVehicle(excludeThirdPartyData: Boolean? = null): Observable<GetTariffsResponse> {
        // Uses whichever vehicle is selected when the request is built.
        return requestTariffs(sessionBuilder.vehicle.value?.id, excludeThirdPartyData)
    }

    private fun requestTariffs(vehicleId: String?, excludeThirdPartyData: Boolean? = null): Observable<GetTariffsResponse> {
        return GetTariffsRequestTask(
            getApplication(),
            sessionBuilder.zone.id.toString(),
            vehicleId,
            sessionBuilder.startTime.value?.let { dateUtils.apiDateFormat.format(it.timeInMillis) },
            sessionBuilder.permit.value?.permitTypeId,
            sessionBuilder.permit.value?.id?.toInt(),
            excludeThirdPartyData
        ).execute()
    }

    fun loadSmsSettings(): LiveData<Result> {
        smsSettingsStatus.value = Result.NONE
        getSmsSettingsObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
            if (response.isSuccess) {
                sessionBuilder.smsSettings.value = response.smsSettings
                // A null setting counts as disabled; only an explicit true enables receipts.
                textReceiptsDisabled = response.smsSettings?.textReceipts != true
                smsSettingsStatus.value = Result.DEFAULT
            } else if (!response.errors.isNullOrEmpty()) {
                smsSettingsStatus.value = Result.EMPTY.withLabel(errorMessage(response))
            } else {
                smsSettingsStatus.value = Result.EMPTY.withLabel(
                    ErrorUtils.getGenericErrorMessage(getApplication())
                )
            }
        }, { e ->
            smsSettingsStatus.value = Result.EMPTY.withLabel(ErrorUtils.getErrorMessage(e))
        })
        return smsSettingsStatus
    }

    fun getZonesResponse(): MutableLiveData<GetZonesResponse> {
        return this.zonesResponse
    }

    fun getVehicleSelection(): MutableLiveData<Vehicle> {
        return this.vehicleSelection
    }

    fun getVehicleNavAction(): Int {
        val zoneType = zoneType(sessionBuilder.zone)
        // ANPR zones always go to ticket finding. ANPR_PLUS_BARRIER zones go there only without a
        // preferred permit. All other zones load tariffs.
        return if (zoneType != ZoneType.ANPR &&
            (zoneType != ZoneType.ANPR_PLUS_BARRIER || getPreferredPermitId() != null)
        ) {
            R.id.action_vehiclePage_to_loadTariffsPage
        } else {
            R.id.action_vehiclePage_to_findingTicketDialog
        }
    }

    fun loadTariffs(excludeThirdPartyData: Boolean? = null): MutableLiveData<Result> {
        tariffStatus.value = Result.NONE
        requestTariffsForSelectedVehicle(excludeThirdPartyData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
            if (response.isSuccess) {
                tariffs.value = response
                tariffStatus.value = Result.DEFAULT
            } else if (hasErrors(response)) {
                val apiError = firstError(response)
                // 0 stands in for the code when the API error has none.
                tariffStatus.value = Result.EMPTY.withCode(apiError?.code ?: 0, apiError?.message)
            } else {
                tariffStatus.value = Result.EMPTY
            }
        }, { e ->
            tariffStatus.value = Result.EMPTY.withLabel(ErrorUtils.getErrorMessage(e))
        })
        return tariffStatus
    }

    fun getFirstTicketResult(): TicketResult? {
        // null when nothing has been priced yet or the results are empty.
        return pricingResponse.value?.results?.takeIf { it.isNotEmpty() }?.firstOrNull()
    }

    fun getPaymentRequired(): MutableLiveData<Boolean> {
        return this.isPaymentRequired
    }

    fun getSession(): MutableLiveData<Session> {
        return this.session
    }

    fun getMissingPaymentMethod(): MutableLiveData<Boolean> {
        return this.isMissingPaymentMethod
    }

    fun loadVehicles(): LiveData<Result> {
        vehicleStatus.value = Result.NONE
        GetVehiclesRequestTask(getApplication()).execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response ->
            if (response.isSuccess) {
                // The list is published before the status, so observers of SUCCESS can read the
                // new vehicles.
                vehicles.value = response.vehicles
                // The account default is applied only when no vehicle is selected, so a vehicle
                // chosen earlier in the flow is kept. If the default id is not in the list, the
                // selection stays null.
                if (!TextUtils.isEmpty(response.defaultVehicleId) && sessionBuilder.vehicle.value == null) {
                    vehicleUtils.findVehicle(response.vehicles, response.defaultVehicleId)?.let {
                        sessionBuilder.vehicle.value = it
                    }
                }
                vehicleStatus.value = Result.DEFAULT
            } else if (hasErrors(response)) {
                vehicleStatus.value = Result.EMPTY.withLabel(errorMessage(response))
            } else {
                vehicleStatus.value = Result.EMPTY
            }
        }, { e ->
            vehicleStatus.value = Result.EMPTY.withLabel(ErrorUtils.getErrorMessage(e))
        })
        return vehicleStatus
    }

    fun getPaymentMethodUnavailable(): MutableLiveData<Boolean> {
        return this.paymentMethodUnavailable
    }

    fun getPaymentResponse(): MutableLiveData<GetPaymentMethodsResponse> {
        return this.paymentResponse
    }

    fun loadPriceCheck(): LiveData<Result> {
        priceCheckStatus.value = Result.NONE
        // Only one price check is followed at a time. The previous one is unsubscribed before a
        // new request starts.
        subscription?.unsubscribe()
        subscription = PriceCheckRequestTask(getApplication(), PriceCheckRequest(sessionBuilder)).execute()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response ->
                priceCheckResponse.value = response
                if (response.isSuccess) {
                    sessionToken.value = response.session?.token
                    priceCheckStatus.value = Result.DEFAULT
                } else if (hasErrors(response)) {
                    logPriceCheckError(
                        "error_code" to firstError(response)?.code.toString(),
                        "error_message" to errorMessage(response)
                    )
                    priceCheckStatus.value = Result.EMPTY.withLabel(errorMessage(response))
                } else {
                    logPriceCheckError(
                        "error_code" to firstError(response)?.code.toString(),
                        "error_message" to errorMessage(response)
                    )
                    priceCheckStatus.value = Result.EMPTY
                }
            }, { e ->
                error.value = e
                priceCheckStatus.value = Result.EMPTY.withLabel(ErrorUtils.getErrorMessage(e))
            })
        return priceCheckStatus
    }

    fun getError(): MutableLiveData<Throwable> {
        return this.error
    }

    fun getSessionToken(): MutableLiveData<String> {
        return this.sessionToken
    }

    /**
     * Returns false only when tariffs were loaded but the list is empty. If tariffs or
     * durationMillis are null, no tariff matches, selectTariff(null) runs and the result is still
     * true.
     */
    fun selectDuration(durationMillis: Long?): Boolean {
        try {
            val exactTariff = tariffs.value?.tariffs?.firstOrNull {
                dateUtils.getDurationInMillis(it.duration, it.unit) == durationMillis
            }
            var closestTariff: Tariff? = null
            if (exactTariff == null && durationMillis != null) {
                // Prefer the next longer tariff, otherwise the longest shorter one
                closestTariff = getTariffs().value?.tariffs?.firstOrNull {
                    dateUtils.getDurationInMillis(it.duration, it.unit) >= durationMillis
                } ?: getTariffs().value?.tariffs?.last {
                    dateUtils.getDurationInMillis(it.duration, it.unit) <= durationMillis
                }
            }
            if (closestTariff != null) {
                getDurationAdjusted().value = true
            }
            sessionBuilder.selectTariff(exactTariff ?: closestTariff)
        } catch (e: NoSuchElementException) {
            return false
        }
        return true
    }

    fun getPriceCheckResponse(): MutableLiveData<PriceCheckResponse> {
        return this.priceCheckResponse
    }

    fun setSession(session: Session) {
        this.session.value = session
    }

    fun saveSmsSettings(smsSettings: SMSSettings): LiveData<Result> {
        val status = MutableLiveData<Result>()
        status.value = Result.NONE
        val request = UpdateSmsSettingsRequest()
        request.smsSettings = smsSettings
        val useAppCheck = RemoteConfig.getInstance().getBoolean("use_app_check")
        val attestationRetryDelay = RemoteConfig.getInstance().getLong("attestation_retry_delay_sec")
        val application = getApplication<Application>()
        val analytics = ServiceLocator.getAnalytics(getApplication())
        UpdateSmsSettingsRequestTask(application, request, useAppCheck, analytics, attestationRetryDelay).execute()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                if (response.isSuccess) {
                    // The local settings change only after the server accepts them, so the session
                    // matches the server.
                    sessionBuilder.updateSmsSettings(smsSettings)
                    // Each call returns its own LiveData, so concurrent saves report separately.
                    status.value = Result.DEFAULT
                } else if (hasErrors(response)) {
                    status.value = Result.EMPTY.withLabel(firstError(response)?.message)
                } else {
                    status.value = Result.EMPTY
                }
            }, { e ->
                status.value = Result.EMPTY.withLabel(ErrorUtils.getErrorMessage(e))
            })
        return status
    }

    fun shouldShowSmsSettings(isFirstTimeParking: Boolean): Boolean {
        // With no settings loaded, only the first-time flag decides. Otherwise any unset option,
        // or a first visit, shows the settings.
        val smsSettings = sessionBuilder.smsSettings.value ?: return isFirstTimeParking
        return smsSettings.textReminders == null ||
            smsSettings.textReceipts == null ||
            smsSettings.textConfirmations == null ||
            isFirstTimeParking
    }

    fun logPriceCheckCalled(vararg parameters: Pair<String, String>?) {
        val bundle = AnalyticsBundle()
        for (parameter in parameters) {
            // null pairs are skipped, so callers can pass optional parameters inline.
            if (parameter == null) continue
            bundle.put(parameter.first, parameter.second)
        }
        ServiceLocator.getAnalytics(getApplication()).logEvent("price_check_called", bundle.build())
    }

    fun getSmsSettingsIncomplete(): MutableLiveData<Boolean> {
        return this.isSmsSettingsIncomplete
    }

    fun logPriceCheckError(vararg parameters: Pair<String, String>?) {
        val bundle = AnalyticsBundle()
        for (parameter in parameters) {
            if (parameter == null) continue
            bundle.put(parameter.first, parameter.second)
        }
        ServiceLocator.getAnalytics(getApplication()).logEvent("price_check_error_occurred", bundle.build())
    }

    fun addVehicle(vehicle: Vehicle): LiveData<Result> {
        val status = MutableLiveData<Result>()
        status.value = Result.NONE
        AddVehicleRequestTask(getApplication(), vehicle).execute()
            .q({ GetVehiclesRequestTask(getApplication()).execute() },
                { addedVehicle, allVehicles -> CombinedResponse(addedVehicle, allVehicles) })
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response ->
                if (response.allVehicles.isSuccess) {
                    vehicles.value = response.allVehicles.vehicles
                }
                if (response.addVehicleResponse.isSuccess) {
                    val zone = sessionBuilder.zone
                    val addedVehicle = response.addVehicleResponse.vehicle
                    // The zone only accepts certain vehicle types
                    val notAllowed = addedVehicle?.type != null &&
                        !zone.allowedVehicleTypes.isNullOrEmpty() &&
                        zone.allowedVehicleTypes?.contains(addedVehicle.type) == false
                    vehicleNotAllowed.value = notAllowed
                    if (!notAllowed) {
                        sessionBuilder.vehicle.value = addedVehicle
                    }
                    status.value = Result.DEFAULT
                } else if (hasErrors(response.addVehicleResponse)) {
                    val apiError = firstError(response.addVehicleResponse)
                    status.value = Result.EMPTY.withCode(apiError?.code ?: 0, apiError?.message)
                } else {
                    status.value = Result.EMPTY
                }
            }, { e ->
                status.value = Result.EMPTY.withLabel(ErrorUtils.getErrorMessage(e))
            })
        return status
    }

    fun getEndMessage(): MutableLiveData<String> {
        return this.endMessage
    }

    fun logPayOnExitEvent(event: String, vararg parameters: Pair<String, String>?) {
        // Events are dropped silently for zones that are not pay-on-exit.
        if (!isPayOnExit()) {
            return
        }
        val bundle = AnalyticsBundle()
        for (parameter in parameters) {
            if (parameter == null) continue
            bundle.put(parameter.first, parameter.second)
        }
        ServiceLocator.getAnalytics(getApplication()).logEvent(event, bundle.build())
    }

    fun getTariffs(): MutableLiveData<GetTariffsResponse> {
        return this.tariffs
    }

    fun postFavourite(request: UpdateFavouriteRequest): LiveData<Result> {
        val status = MutableLiveData<Result>()
        status.value = Result.NONE
        // Sends 0 as the id when no favourite has been loaded.
        val favouriteId = favourite.value?.id ?: 0
        UpdateFavouriteRequestTask(getApplication(), favouriteId, request).execute()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                if (response.isSuccess) {
                    status.value = Result.DEFAULT
                } else if (hasErrors(response)) {
                    status.value = Result.EMPTY.withLabel(errorMessage(response))
                } else {
                    status.value = Result.EMPTY
                }
            }, { e ->
                status.value = Result.EMPTY.withLabel(ErrorUtils.getErrorMessage(e))
            })
        return status
    }

    /**
     * Failures go only to error. No status LiveData is updated, so callers watch the individual
     * results and error.
     */
    fun startPaymentFlow() {
        loadPaymentMethodsObservable()
            .q({
                logPriceCheckCalled("Page" to FirstBookingViewModel::class.java.simpleName)
                PriceCheckRequestTask(getApplication(), PriceCheckRequest(sessionBuilder)).execute()
            }, { paymentResult, priceCheckResult ->
                CombinedPaymentTariffAndPricecheck(paymentResult, priceCheckResult, null)
            })
            .q({ requestTariffsForSelectedVehicle() }, { combined, tariffResponse ->
                CombinedPaymentTariffAndPricecheck(combined.paymentResult, combined.priceCheckResult, tariffResponse)
            })
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ combined ->
                val tariffResponse = combined.tariffResponse
                // A failed tariff response keeps the previously loaded tariffs.
                if (tariffResponse != null && tariffResponse.isSuccess) {
                    tariffs.value = tariffResponse
                }
                var paymentMethodFound = false
                val selectedPaymentMethod = sessionBuilder.paymentMethod.value
                for (zaltevelPaymentMethod in combined.paymentResult.paymentMethods) {
                    // Methods are compared by mapper key rather than identity, so a freshly loaded
                    // instance of the selected method still counts as found. With nothing
                    // selected, paymentMethodUnavailable ends up true.
                    if (selectedPaymentMethod != null &&
                        paymentMethodMapper.getKey(zaltevelPaymentMethod) == paymentMethodMapper.getKey(selectedPaymentMethod)
                    ) {
                        paymentMethodFound = true
                    }
                }
                paymentOptions.value = combined.paymentResult.paymentOptions
                paymentMethods.value = combined.paymentResult.paymentMethods
                paymentResponse.value = combined.paymentResult.response
                priceCheckResponse.value = combined.priceCheckResult
                paymentMethodUnavailable.value = !paymentMethodFound
            }, { e ->
                error.value = e
            })
    }

    fun updateDurationLabels() {
        // Stop-start sessions always use the session's own duration text. For buy-time, the order
        // is: tariff label, then tariff duration and unit, then custom minutes above zero, then
        // the session text.
        val parkingType = if (session.value?.sessionType == ParkingType.STOPSTART.value) {
            ParkingType.STOPSTART
        } else {
            ParkingType.BUYTIME
        }
        if (parkingType == ParkingType.BUYTIME) {
            val tariffLabel = sessionBuilder.tariff.value?.label
            val tariffDuration = sessionBuilder.tariff.value?.duration
            val tariffUnit = sessionBuilder.tariff.value?.unit
            val customMinutes = sessionBuilder.customDuration.value?.minutes
            if (!tariffLabel.isNullOrEmpty()) {
                durationText.value = tariffLabel
            } else if (tariffDuration != null && tariffUnit != null) {
                durationText.value = dateUtils.formatDuration(getApplication(), tariffDuration, tariffUnit)
            } else if (customMinutes != null && customMinutes > 0) {
                durationText.value = dateUtils.formatDuration(getApplication(), customMinutes, "Minute")
            } else {
                durationText.value = session.value?.let { sessionDurationText(it, getApplication()) }
            }
        } else {
            durationText.value = session.value?.let { sessionDurationText(it, getApplication()) }
        }
        val endDate = sessionUtils.getEndDate(session.value)
        val isEndDateAfterToday = sessionUtils.isEndDateAfterToday(session.value)
        if (endDate != null) {
            endsAtText.value = getApplication<Application>().getString(
                R.string.first_time_user_success_page_full_ends_at,
                dateUtils.getTimeFormat(getApplication()).format(endDate).toString(),
                dateUtils.getDateFormat(getApplication()).format(endDate).toString()
            )
            val application = getApplication<Application>()
            val isParkBee = session.value?.provider == Provider.ParkBee
            // Ends after today shows day and time. Ending today, the barrier (ParkBee) text still
            // uses the day-time format, while the other text uses time only.
            endMessage.value = if (isEndDateAfterToday) {
                if (isParkBee) {
                    application.getString(
                        R.string.start_stop_barrier_automatic_end_message,
                        dateUtils.getDayTimeFormat(application, false).format(endDate.time)
                    )
                } else {
                    application.getString(
                        R.string.start_stop_automatic_end_message,
                        dateUtils.getDayTimeFormat(application, false).format(endDate.time)
                    )
                }
            } else if (isParkBee) {
                application.getString(
                    R.string.start_stop_barrier_automatic_end_message_today,
                    dateUtils.getDayTimeFormat(application, false).format(endDate.time)
                )
            } else {
                application.getString(
                    R.string.start_stop_automatic_end_message_today,
                    dateUtils.getTimeFormat(application).format(endDate.time)
                )
            }
        } else {
            // Only endsAtText is cleared. endMessage keeps whatever it held before.
            endsAtText.value = null
        }
    }

    fun checkApplicablePermit(preferredPermitId: String?): LiveData<Boolean> {
        val haveApplicablePermit = MutableLiveData<Boolean>()
        ApplicablePermitTask(getApplication(), sessionBuilder.zone, preferredPermitId).execute()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ permit ->
                if (permit != null) {
                    // A found permit replaces the current one. With no permit or an error, the
                    // current permit is left as it is and the result is false.
                    sessionBuilder.permit.value = permit
                    haveApplicablePermit.value = true
                } else {
                    haveApplicablePermit.value = false
                }
            }, {
                haveApplicablePermit.value = false
            })
        return haveApplicablePermit
    }

    fun getPreferredPermitId(): String? {
        return sessionBuilder.preferredPermitId.value
    }

    fun getVehicles(): MutableLiveData<ArrayList<Vehicle>> {
        return this.vehicles
    }

    fun getPaymentType(): String {
        val zone = sessionBuilder.zone
        // Order sets precedence: auto-pay wins over pay-on-exit, and pay-on-exit needs a ticket
        // count above zero. A missing config counts as zero.
        return if (zone.isAutoPay) {
            PaymentType.AUTO_PAY.value
        } else if ((zone.payOnExitConfig?.ticketCount ?: 0) > 0) {
            PaymentType.PAY_ON_EXIT.value
        } else if (zone.parkingType == ParkingType.BUYTIME.value) {
            PaymentType.BUY_TIME.value
        } else if (zone.parkingType == ParkingType.STOPSTART.value) {
            PaymentType.START_STOP.value
        } else {
            PaymentType.NA.value
        }
    }

    fun setZone(zone: Zone) {
        // Replaces the whole builder, dropping any vehicle, tariff, permit or payment already
        // chosen.
        sessionBuilder = SessionBuilder(zone)
    }

    fun updateAccount(request: UpdateAccountRequest): LiveData<Result> {
        val status = MutableLiveData<Result>()
        status.value = Result.NONE
        UpdateAccountRequestTask(getApplication(), request).execute()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                if (response.isSuccess) {
                    status.value = Result.DEFAULT
                } else if (hasErrors(response)) {
                    status.value = Result.EMPTY.withLabel(errorMessage(response))
                } else {
                    status.value = Result.EMPTY
                }
            }, { e ->
                status.value = Result.EMPTY.withLabel(ErrorUtils.getErrorMessage(e))
            })
        return status
    }

    fun loadFavourites() {
        GetFavouritesRequestTask(getApplication()).execute()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                if (response.isSuccess) {
                    // If several favourites match the zone, the last one wins.
                    val zoneFavourite = response.favourites?.lastOrNull {
                        it.zone != null && it.zone?.id == sessionBuilder.zone.id
                    }
                    if (zoneFavourite == null) {
                        // null rather than false when the zone has no favourite. favourite itself
                        // keeps its previous value.
                        favouriteSelected.value = null
                    } else {
                        favourite.value = zoneFavourite
                        favouriteSelected.value = favouriteUtils.matchesSelection(
                            zoneFavourite,
                            session.value,
                            sessionBuilder.tariff.value
                        )
                    }
                }
            }, ErrorHandlers.defaultHandler())
    }

    /**
     * Runs five steps in order: vehicles, the vehicle matching vehicleVrn, tariffs for it, payment
     * methods, then SMS settings. It yields true only when every step succeeds. Each failure
     * carries a Throwable named after its stage. The writes use postValue, which may be called
     * from any thread. Several posts made before the main thread runs keep only the last value.
     */
    fun parkAgain(vehicleVrn: String?): Observable<Boolean> {
        return GetVehiclesRequestTask(getApplication()).execute()
            .p { response ->
                if (response.isSuccess) {
                    vehicles.postValue(response.vehicles)
                    // Matched by exact VRN. A null vehicleVrn matches only a vehicle whose vrn is
                    // also null.
                    Observable.just<Vehicle?>(response.vehicles.firstOrNull { vehicleVrn == it.vrn })
                } else {
                    Observable.error<Vehicle?>(Throwable("park_again_vehicles_fail"))
                }
            }
            .p { vehicle ->
                if (vehicle != null) {
                    sessionBuilder.vehicle.postValue(vehicle)
                    // The vehicle's id is passed straight in rather than read back from
                    // sessionBuilder, because postValue applies the new vehicle later on the main
                    // thread, so sessionBuilder.vehicle.value may still hold the previous vehicle
                    // here.
                    requestTariffs(vehicle.id)
                } else {
                    Observable.error<GetTariffsResponse>(Throwable("park_again_no_vehicle"))
                }
            }
            .p { tariffResponse ->
                if (tariffResponse.isSuccess) {
                    tariffs.postValue(tariffResponse)
                    loadPaymentMethodsObservable()
                } else {
                    Observable.error<PaymentMethodsLoader.Result>(Throwable("park_again_tariffs_fail"))
                }
            }
            .p { paymentResult ->
                if (paymentResult.response.isSuccess) {
                    paymentOptions.postValue(paymentResult.paymentOptions)
                    paymentMethods.postValue(paymentResult.paymentMethods)
                    paymentResponse.postValue(paymentResult.response)
                    getSmsSettingsObservable()
                } else {
                    Observable.error<GetSmsSettingsResponse>(Throwable("park_again_payments_fail"))
                }
            }
            .p { smsSettingsResponse ->
                if (smsSettingsResponse.isSuccess) {
                    sessionBuilder.smsSettings.postValue(smsSettingsResponse.smsSettings)
                    Observable.just<Boolean>(true)
                } else {
                    Observable.error<Boolean>(Throwable("park_again_sms_fail"))
                }
            }
    }

    fun isDurationSelectionRequired(): Boolean {
        // Start-stop zones never ask for a duration. Other zones ask unless the preset has both a
        // duration and a label.
        if (!isStartStopZone(sessionBuilder.zone)) {
            val preset = sessionBuilder.bookingPreset.value
            if (preset == null || preset.duration == null || preset.durationLabel == null) {
                return true
            }
        }
        return false
    }

    fun getShowSmsPrompt(): MutableLiveData<Boolean> {
        return this.showSmsPrompt
    }

    fun isSessionComplete(): Boolean {
        // A missing cost counts as 0, so a free or unpriced session is complete without a payment
        // method.
        return (session.value?.cost?.total ?: 0) == 0 || sessionBuilder.paymentMethod.value != null
    }

    // The vehicle of a permit that covers exactly one vehicle
    fun getPermitVehicle(): Vehicle? {
        if (isPermitZone()) {
            // The permit's vehicle is matched by VRN against the loaded vehicles. The result is
            // null if they are not loaded yet.
            val permit = sessionBuilder.permit.value?.takeIf { it.vehicles?.size == 1 }
            if (permit != null) {
                val vrn = permit.vehicles?.firstOrNull()?.vrn
                return getVehicles().value?.firstOrNull { it.vrn == vrn }
            }
        }
        return null
    }

    fun isPayOnExit(): Boolean {
        return getPaymentType() == PaymentType.PAY_ON_EXIT.value
    }

    fun checkMissingPaymentMethod(): Boolean {
        val paymentMethod = sessionBuilder.paymentMethod.value
        // Publishes and returns the same value.
        isMissingPaymentMethod.value = paymentMethod == null
        return paymentMethod == null
    }

    fun getPaymentMethods(): MutableLiveData<ArrayList<RinggoPaymentMethod>> {
        return this.paymentMethods
    }

    fun isPermitZone(): Boolean {
        return sessionBuilder.zone.isPermitOnly || sessionBuilder.zone.isResidentZone
    }

    fun getSmsNotEnabled(): MutableLiveData<Boolean> {
        return this.smsNotEnabled
    }

    fun checkSmsSettingsIncomplete(): Boolean {
        val smsSettings = sessionBuilder.smsSettings.value
        // Complete only when settings exist and all three options are set. The same value is
        // published and returned.
        val incomplete = !(smsSettings != null &&
            smsSettings.textReminders != null &&
            smsSettings.textReceipts != null &&
            smsSettings.textConfirmations != null)
        isSmsSettingsIncomplete.value = incomplete
        return incomplete
    }

    fun getDurationText(): MutableLiveData<String> {
        return this.durationText
    }

    fun canContinueToPayment(): Boolean {
        return !sessionBuilder.isParkingAgain &&
            !isBarrierZone(sessionBuilder.zone) &&
            (sessionBuilder.isVehicleRequired || sessionBuilder.isPermitRequired)
    }

    fun getEndsAtText(): MutableLiveData<String> {
        return this.endsAtText
    }

    fun hasBookingPreset(): Boolean {
        return sessionBuilder.bookingPreset.value != null
    }

    fun getFavouriteSelected(): MutableLiveData<Boolean> {
        return this.favouriteSelected
    }

    fun shouldShowVehicleSelection(): Boolean {
        // Hidden when parking again, when a booking preset exists, or when the selected vehicle
        // already is the permit's single vehicle. If a ticket result exists, it is shown only with
        // a preferred permit.
        return !sessionBuilder.isParkingAgain &&
            (getPermitVehicle() != sessionBuilder.vehicle.value || sessionBuilder.vehicle.value == null) &&
            !hasBookingPreset() &&
            (getFirstTicketResult() == null || getPreferredPermitId() != null)
    }

    fun getDurationAdjusted(): MutableLiveData<Boolean> {
        return this.durationAdjusted
    }

    fun loadPaymentStatus(excludeThirdPartyData: Boolean = false): LiveData<Result> {
        // When the preset has a label, the payment status alone is emitted. Otherwise tariffs are
        // loaded after payment methods succeed, and the preset duration is selected once they
        // arrive.
        val preset = sessionBuilder.bookingPreset.value
        val result = MediatorLiveData<Result>()
        result.addSource(loadPaymentMethods()) { paymentStatus ->
            if (paymentStatus == Result.DEFAULT) {
                if (preset?.durationLabel.isNullOrEmpty()) {
                    // No preset label, so the tariffs are needed to select the preset duration
                    result.addSource(loadTariffs(excludeThirdPartyData)) { tariffLoadStatus ->
                        result.value = tariffLoadStatus
                        if (tariffLoadStatus != null && tariffLoadStatus != Result.NONE) {
                            result.removeSource(result)
                        }
                        if (tariffLoadStatus != null && tariffLoadStatus == Result.DEFAULT) {
                            selectDuration(durationToMillis(parseDuration(preset?.duration)))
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
                result.removeSource(result)
            }
        }
        return result
    }

    fun getFavourite(): MutableLiveData<Favourite> {
        return this.favourite
    }

    fun getPaymentNavAction(): Int {
        val smsSettings = sessionBuilder.smsSettings.value
        val parkingType = sessionBuilder.zone.parkingType
        // Goes to the check page only when the prompt is shown, settings are loaded, reminders and
        // receipts are explicitly false (null does not count), and either confirmations are false
        // or the zone is buy-time.
        if (showSmsPrompt.value == true && smsSettings != null) {
            if (smsSettings.textReminders == false && smsSettings.textReceipts == false) {
                if (smsSettings.textConfirmations != false && parkingType != ParkingType.BUYTIME.value) {
                    return R.id.action_paymentload_to_payment
                }
                return R.id.action_paymentload_to_check
            }
        }
        return R.id.action_paymentload_to_payment
    }

    fun getVehicleNotAllowed(): MutableLiveData<Boolean> {
        return this.vehicleNotAllowed
    }

    fun getPriceCheckStatus(): MutableLiveData<Result> {
        return this.priceCheckStatus
    }

    fun checkTicket(ticketCode: String?): LiveData<Result> {
        // A vehicle id is sent only when there is no ticket code, so the lookup is either by
        // ticket or by vehicle, never both.
        val vehicleId = if (ticketCode == null) sessionBuilder.vehicle.value?.id else null
        // Cleared first, so getFirstTicketResult returns null while the check runs and after it
        // fails.
        pricingResponse.value = null
        val status = MutableLiveData<Result>()
        status.value = Result.NONE
        CheckTicketRequestTask(getApplication(), sessionBuilder.zone.id, ticketCode, vehicleId).execute()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response ->
                if (response.isSuccess) {
                    if (ticketCode != null) {
                        // The ticket code reaches the session only after the server accepts it.
                        sessionBuilder.applyTicketCode(ticketCode)
                    }
                    pricingResponse.value = response
                    status.value = Result.DEFAULT
                } else {
                    val errorStatus = response.errors.takeIf { it.isNotEmpty() }?.firstOrNull()?.let {
                        Result.EMPTY.withCode(it.code, it.message)
                    }
                    // Without an API error, the response code is kept together with the generic
                    // message.
                    status.value = errorStatus ?: Result.EMPTY.withCode(
                        response.responseCode,
                        ErrorUtils.getGenericErrorMessage(getApplication())
                    )
                }
            }, { e ->
                status.value = Result.EMPTY.withLabel(ErrorUtils.getErrorMessage(e))
            })
        return status
    }

    fun getSmsSettingsStatus(): MutableLiveData<Result> {
        return this.smsSettingsStatus
    }

    fun getTariffStatus(): MutableLiveData<Result> {
        return this.tariffStatus
    }

    fun getVehicleStatus(): MutableLiveData<Result> {
        return this.vehicleStatus
    }

    fun loadPaymentMethods(): LiveData<Result> {
        paymentMethodStatus.value = Result.NONE
        loadPaymentMethodsObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
            paymentResponse.value = result.response
            if (result.response.isSuccess) {
                paymentOptions.value = result.paymentOptions
                paymentMethods.value = result.paymentMethods
                // SUCCESS is published before a default method is picked. setValue notifies active
                // observers synchronously, so an observer reacting to SUCCESS sees the payment
                // method as it was before selectPaymentMethod runs.
                paymentMethodStatus.value = Result.DEFAULT
                // A default is chosen only when nothing is selected yet, so a method the user
                // picked earlier is never replaced.
                if (sessionBuilder.paymentMethod.value == null) {
                    defaultPaymentMethod(result.paymentMethods)?.let {
                        sessionBuilder.selectPaymentMethod(it)
                    }
                }
            } else if (hasErrors(result.response)) {
                paymentMethodStatus.value = Result.EMPTY.withLabel(errorMessage(result.response))
            } else {
                paymentMethodStatus.value = Result.EMPTY.withLabel(
                    ErrorUtils.getGenericErrorMessage(getApplication())
                )
            }
        }, { e ->
            val message = ErrorUtils.getErrorMessage(e)
            if (!message.isNullOrEmpty()) {
                paymentMethodStatus.value = Result.EMPTY.withLabel(message)
            } else {
                paymentMethodStatus.value = Result.EMPTY.withLabel(
                    ErrorUtils.getGenericErrorMessage(getApplication())
                )
            }
        })
        return paymentMethodStatus
    }

    fun loadZones() {
        GetZonesRequestTask(getApplication()).execute()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response ->
                if (response.isSuccess) {
                    // Failures are only logged, and the previous zones stay in place.
                    zonesResponse.value = response
                }
            }, { e ->
                ServiceLocator.getErrorLogger().log(e)
            })
    }

    @Keep
    companion object

    data class CombinedResponse(
        val addVehicleResponse: AddVehicleResponse,
        val allVehicles: GetVehiclesResponse
    )

    /**
     * tariffResponse is null until the tariff result is merged in.
     */
    private data class CombinedPaymentTariffAndPricecheck(
        val paymentResult: PaymentMethodsLoader.Result,
        val priceCheckResult: PriceCheckResponse,
        var tariffResponse: GetTariffsResponse?
    )
}
