/*
 * Enrols a user's cards and vehicles in auto-pay and publishes the outcome through LiveData.
 * Activation first runs a zero-auth check on the chosen card. The chain gets the user id, runs
 * MitAuthHostFetcher, SetupTokenFunc and ZeroAuthSubscribeFunc, then handleZeroAuthResponse either
 * starts a 3DS challenge or passes the response on. The registration request comes after that
 * check. The threeDsRequested and threeDsVersion fields are set along the zero-auth path and read
 * later by trackActivation, so analytics reflect the most recent flow. Companion functions act as
 * Rx callbacks and take the view model as an explicit argument.
 */
package co.uk.zaltevel.android.autopay

import android.app.Activity
import android.app.Application

import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.booking.ThreeDsCancelThrowable
import co.uk.zaltevel.android.booking.ThreeDsFailedThrowable
import co.uk.zaltevel.android.exceptions.UnsuccessfulResponseException
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.checkout.ThreeDsChallenge
import co.uk.zaltevel.android.utils.CardExpiryValidator
import co.uk.zaltevel.android.utils.ThreeDsErrorFormatter
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.UserIdRepository
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.utils.permission.VerificationSdkManager

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.ArrayList

import app.account.model.OperatorDetails
import app.account.model.PaymentCard
import app.account.model.SmsPreferences
import app.account.model.Vehicle
import app.account.model.AutoPayRegistration
import app.account.request.PostAutoPayRegistrationRequest
import app.account.request.PutAutoPayRegistrationRequest
import app.account.request.ZeroAuthRequest
import api.model.response.EnrolCheckResponse
import app.account.response.GenericResponse
import api.model.response.BaseResponse
import api.model.response.GetOperatorDetailsResponse
import api.model.response.PaymentMethodsResponse
import api.model.response.UserDetails
import api.model.response.VehicleDetailsResponse
import api.model.response.VehiclesResponse
import app.api.UpdateAutoPayRequest

import kotlin.collections.toMap

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AutoPayViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Reset to false at the start of each zero-auth flow and set to true only when the enrol check
     * returns a payload; trackActivation reports it as "3DS requested".
     */
    private var threeDsRequested = false

    /**
     * Cleared to null by onUpdateResponse and onActivateResponse; addVehicle does nothing while it
     * is null.
     */
    val autopayRegistration = MutableLiveData<AutoPayRegistration>()
    val registration = MutableLiveData<OperatorDetails>()

    val paymentCards = MutableLiveData<List<PaymentCard>>()
    val selectedCard = MutableLiveData<PaymentCard>()
    /**
     * Starts false; selectPaymentCard sets it true only for an expiry the validator reports as in
     * the past.
     */
    val expiryInPast = MutableLiveData(false)

    val smsSettings = MutableLiveData<SmsPreferences>()

    val vehicles = MutableLiveData<List<VehicleItem>>()
    val selectedVehicle = MutableLiveData<Vehicle>()

    /**
     * Written by onSmsSettingsResponse and onLoadError, while onVehicleSelected and onGenericError
     * use cardError and generalError instead.
     */
    val error = MutableLiveData<String>()

    /**
     * Only set when a vehicle-details response carries error code 463.
     */
    val cardError = MutableLiveData<String>()
    val generalError = MutableLiveData<String>()

    /**
     * Filled with postValue because it is written inside the Rx chain, which is subscribed on the
     * io scheduler rather than the main thread.
     */
    private val threeDsVersion = MutableLiveData<String>()

    /**
     * A null card or null expiry yields a null errorResId, so the card is still selected. That
     * means a null card clears selectedCard.
     */
    fun selectPaymentCard(card: PaymentCard?) {
        var fixedCardExpiry = card?.cardExpiry
        // A four-digit expiry (MMYY) is turned into MM-20YY before it is validated
        if (!fixedCardExpiry.isNullOrEmpty() && fixedCardExpiry.length == 4) {
            // For example, "0825" becomes "08-2025", matching the '-' separator passed to
            // CardExpiryValidator.
            fixedCardExpiry = fixedCardExpiry.substring(0, 2) + "-20" + fixedCardExpiry.substring(2)
        }
        val errorResId = fixedCardExpiry?.let { CardExpiryValidator(it, '-').errorResId }
        // A past expiry leaves selectedCard at its previous value. Any other validator result,
        // including null, selects the card.
        if (errorResId == R.string.card_expiry_in_the_past) {
            expiryInPast.value = true
        } else {
            selectedCard.value = card
            expiryInPast.value = false
        }
    }

    /**
     * "Failure reason" is added only for a non-blank message, and the version and vehicle count
     * only when they are present. Success events therefore carry a count, while failures do not.
     */
    private fun trackActivation(success: Boolean, errorMessage: String?, noOfVehicles: Int?) {
        val eventPropertiesBuilder = EventPropertiesBuilder().apply {
            putString("Outcome", if (success) "Success" else "Failure")
            putString("3DS requested", if (threeDsRequested) "Yes" else "No")
            if (!errorMessage.isNullOrBlank()) {
                putString("Failure reason", errorMessage)
            }
            threeDsVersion.value?.let { putString("3DS version number", it) }
            noOfVehicles?.let { putInt("Vehicles activated", it) }
        }
        CompositeEventTracker.getInstance(getApplication<Application>())
            .track("autopay_activation", eventPropertiesBuilder.params)
    }

    /**
     * A card flagged isMitAvailability skips zero auth entirely, and a synthetic successful
     * GenericResponse lets the chain continue to the registration call.
     */
    private fun createZeroAuthFlow(
        paymentCard: PaymentCard,
        activity: Activity
    ): Observable<out BaseResponse> {
        if (paymentCard.isMitAvailability) {
            return Observable.just(GenericResponse().apply { isSuccess = true })
        }

        val remoteConfig = RemoteConfig.getInstance()
        val verificationSdkManager = VerificationSdkManager()

        // The same manager instance is handed to SetupTokenFunc and to handleZeroAuthResponse,
        // which reads its sdk for the challenge, so it is initialised before the chain is built.
        verificationSdkManager.init(getApplication<Application>())

        val zeroAuthRequest = ZeroAuthRequest().apply {
            token = paymentCard.pan
            psp = remoteConfig.getString("mit_auth_psp")
            threeDSecureOosFlag = remoteConfig.getString("mit_auth_oos_flag")
            merchantAccount = remoteConfig.getString("mit_auth_merchant_account")
            country = "GB"
        }
        // Reset here so a value from an earlier attempt does not leak into this attempt's
        // tracking.
        threeDsRequested = false

        // Each step is a flatMap, so an error from any stage ends the chain and reaches the
        // subscriber's error callback.
        return UserIdRepository(getApplication<Application>()).getUserId()
            .flatMap(MitAuthHostFetcher(zeroAuthRequest, this, remoteConfig))
            .flatMap(SetupTokenFunc(zeroAuthRequest, verificationSdkManager))
            .flatMap(ZeroAuthSubscribeFunc(this, zeroAuthRequest))
            .flatMap { handleZeroAuthResponse(this, verificationSdkManager, activity, zeroAuthRequest, it) }
    }

    /**
     * Returns the first API error message, or the generic message when the error list is null or
     * empty.
     */
    private fun <T : BaseResponse> extractErrorMessage(response: T): String {
        return if (!response.errors.isNullOrEmpty()) {
            response.errors!![0].errorMessage
        } else {
            UiUtils.getGenericErrorMessage(getApplication<Application>())
        }
    }

    /**
     * Returns LiveData that starts at Result.NONE and is updated once by onActivateResponse or
     * onRegistrationError. The work begins as soon as this is called.
     */
    fun activateAutoPay(
        userId: Int,
        vrms: ArrayList<String>,
        paymentCard: PaymentCard,
        activity: Activity
    ): LiveData<Result> {
        val result = MutableLiveData<Result>().apply { value = Result.NONE }

        val request = PostAutoPayRegistrationRequest(userId, vrms, paymentCard.cardId)

        createZeroAuthFlow(paymentCard, activity)
            .flatMap(ResponseRequestMapper(this, request))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onActivateResponse(this, vrms, result, it) },
                { onRegistrationError(this, result, it) }
            )

        return result
    }

    /**
     * Uses a PUT request instead of a POST. Success goes to onUpdateResponse, which does not call
     * trackActivation, and errors go to ThreeDsErrorAction rather than onRegistrationError.
     */
    fun activateAutoPayWithVehicles(
        userId: Int,
        vrms: ArrayList<String>,
        paymentCard: PaymentCard,
        activity: Activity
    ): LiveData<Result> {
        val result = MutableLiveData<Result>().apply { value = Result.NONE }

        val request = PutAutoPayRegistrationRequest(vrms, paymentCard.cardId)

        createZeroAuthFlow(paymentCard, activity)
            .flatMap(ResponseRequestFunc(this, userId, request))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onUpdateResponse(this, result, it) }, ThreeDsErrorAction(result))

        return result
    }

    /**
     * When no registration is loaded, the returned LiveData never receives a value, not even
     * Result.NONE.
     */
    fun addVehicle(vehicle: Vehicle): LiveData<Result> {
        val result = MutableLiveData<Result>()
        val registration = autopayRegistration.value ?: return result

        result.value = Result.NONE

        // Appends the new VRM to the existing ones without removing duplicates. For example,
        // registered ["AB12", "CD34"] plus "EF56" sends three VRMs.
        val vehicleIds = ArrayList(registration.vehicles.map { it.vrm })
        vehicleIds.add(vehicle.vrm)

        // The card id is null when the registration has no payment method.
        val payload = PutAutoPayRegistrationRequest(vehicleIds, registration.paymentMethod?.cardId)

        UpdateAutoPayRequest(getApplication<Application>(), registration.autoPayId, payload).execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SetupStatusAction(result, this), ErrorStatusUpdater(result))

        return result
    }

    /**
     * Accumulates the loaded data step by step. mapRegistrationResponse, fetchCards and
     * applySmsSettings must all fill the lateinit fields before applyRegistration reads them,
     * otherwise an UninitializedPropertyAccessException is thrown.
     */
    class AutoPayState {
        lateinit var vehicles: List<VehicleItem>
        lateinit var paymentCards: List<PaymentCard>
        lateinit var smsSettings: SmsPreferences
        var registration: AutoPayRegistration? = null
    }

    /**
     * Thrown inside mapping functions so that an unsuccessful response becomes an Rx error that
     * carries the API message.
     */
    class ApiErrorException(val errorMessage: String) : RuntimeException()

    @Keep
    companion object {
        /**
         * A 3DS cancel sets code 1 and a 3DS failure sets code 2, both without a label. Any other
         * throwable is reported to Crashlytics and labelled with the API message, which may be
         * null.
         */
        fun onRegistrationError(
            autopayVm: AutoPayViewModel,
            result: MutableLiveData<Result>,
            throwable: Throwable
        ) {
            // Uses the API message when there is one, otherwise a 3DS description of the
            // throwable.
            // The error body can be read only once, so the API message is taken a single time.
            val apiMessage = UiUtils.extractApiErrorMessage(throwable)
            val errorMessage = apiMessage
                ?: ThreeDsErrorFormatter().describeThreeDsError(throwable)
            autopayVm.trackActivation(false, errorMessage, null)
            // The version key is set before the branch, so it is attached to any exception
            // recorded below.
            autopayVm.threeDsVersion.value
                ?.let { threeDsVersion -> FirebaseCrashlytics.getInstance().setCustomKey("ThreeDS Version", threeDsVersion) }
            if (throwable is ThreeDsCancelThrowable) {
                result.value = Result.EMPTY.withCode(1, null)
            } else if (throwable is ThreeDsFailedThrowable) {
                result.value = Result.EMPTY.withCode(2, null)
            } else {
                FirebaseCrashlytics.getInstance().recordException(throwable)
                result.value = Result.EMPTY.withLabel(apiMessage)
            }
        }

        /**
         * Throws ApiErrorException on an unsuccessful response; otherwise stores the cards in the
         * shared state and returns that same object.
         */
        fun fetchCards(
            autopayVm: AutoPayViewModel,
            state: AutoPayState,
            paymentCardsResponse: PaymentMethodsResponse
        ): AutoPayState {
            if (!paymentCardsResponse.isSuccess) {
                throw ApiErrorException(autopayVm.extractErrorMessage(paymentCardsResponse))
            }
            state.paymentCards = paymentCardsResponse.paymentCards
            return state
        }

        /**
         * A success with an enrol payload starts the 3DS challenge and continues through
         * ZeroAuthCardinalFunc. A success without a payload is passed through unchanged, and a
         * failure becomes an UnsuccessfulResponseException error.
         */
        fun handleZeroAuthResponse(
            vm: AutoPayViewModel,
            verificationSdkManager: VerificationSdkManager,
            activity: Activity,
            zeroAuthRequest: ZeroAuthRequest,
            zeroAuthResponse: EnrolCheckResponse
        ): Observable<out BaseResponse> {
            if (zeroAuthResponse.isSuccess) {
                zeroAuthResponse.enrolCheckPayload?.let { enrolCheckPayload ->
                    vm.threeDsRequested = true
                    vm.threeDsVersion.postValue(enrolCheckPayload.versionNumber)
                    // If orderDetails is null, the !! throws inside the flatMap, and RxJava
                    // delivers that as an error to the subscriber.
                    return ThreeDsChallenge(
                        verificationSdkManager.sdk,
                        enrolCheckPayload.orderDetails!!.transactionId,
                        enrolCheckPayload.stepUpJwt,
                        enrolCheckPayload.versionNumber
                    )
                        .start(activity)
                        .flatMap(ZeroAuthCardinalFunc(zeroAuthRequest, vm))
                }
                vm.threeDsRequested = false
                return Observable.just(zeroAuthResponse)
            }
            return Observable.error(UnsuccessfulResponseException(zeroAuthResponse))
        }

        /**
         * On success it publishes the operator details to registration. Otherwise it puts the
         * first API error, or the generic message when there are none, into error.
         */
        fun onSmsSettingsResponse(autopayVm: AutoPayViewModel, operatorDetailsResponse: GetOperatorDetailsResponse) {
            when {
                operatorDetailsResponse.isSuccess -> {
                    autopayVm.registration.value = operatorDetailsResponse.operatorDetails
                }
                operatorDetailsResponse.errors.isNullOrEmpty() -> {
                    autopayVm.error.value = UiUtils.getGenericErrorMessage(autopayVm.getApplication<Application>())
                }
                else -> {
                    autopayVm.error.value = operatorDetailsResponse.errors[0].errorMessage
                }
            }
        }

        /**
         * Same pattern as fetchCards: an unsuccessful response throws, otherwise the SMS
         * preferences are copied into the state.
         */
        fun applySmsSettings(
            autopayVm: AutoPayViewModel,
            state: AutoPayState,
            userDetailsResponse: UserDetails
        ): AutoPayState {
            if (!userDetailsResponse.isSuccess) {
                throw ApiErrorException(autopayVm.extractErrorMessage(userDetailsResponse))
            }
            state.smsSettings = userDetailsResponse.smsSettings
            return state
        }

        /**
         * Clearing autopayRegistration first means a fresh load is needed before addVehicle can
         * run again. The trailing Unit fixes the function's return type.
         */
        fun onUpdateResponse(
            autopayVm: AutoPayViewModel,
            result: MutableLiveData<Result>,
            response: BaseResponse
        ) = with(autopayVm) {
            autopayRegistration.value = null
            when {
                response.isSuccess -> {
                    result.value = Result.DEFAULT
                }
                response.errors.isNullOrEmpty() -> {
                    result.value = Result.EMPTY.withLabel(UiUtils.getGenericErrorMessage(getApplication<Application>()))
                }
                else -> {
                    result.value = Result.EMPTY.withLabel(response.errors[0].errorMessage)
                }
            }
            Unit
        }

        /**
         * Called as the last step of a load, so every screen field is filled before result is set
         * to Result.DEFAULT.
         */
        fun applyRegistration(
            autopayVm: AutoPayViewModel,
            result: MutableLiveData<Result>,
            state: AutoPayState
        ) = with(autopayVm) {
            vehicles.value = state.vehicles
            paymentCards.value = state.paymentCards
            smsSettings.value = state.smsSettings
            autopayRegistration.value = state.registration
            result.value = Result.DEFAULT
        }

        /**
         * Error code 463 is shown as a card error. For example, errors [463 "Card declined"] set
         * cardError, while [500 "Down"] sets generalError, and an empty list gives the generic
         * message.
         */
        fun onVehicleSelected(
            autopayVm: AutoPayViewModel,
            vehicle: Vehicle,
            response: VehicleDetailsResponse
        ) = with(autopayVm) {
            when {
                response.isSuccess -> {
                    selectedVehicle.value = vehicle
                }
                response.errors.isNullOrEmpty().not() && response.errors[0].errorCode == 463 -> {
                    cardError.value = response.errors[0].errorMessage
                }
                response.errors.isNullOrEmpty().not() -> {
                    generalError.value = response.errors[0].errorMessage
                }
                else -> {
                    generalError.value = UiUtils.getGenericErrorMessage(getApplication<Application>())
                }
            }
            Unit
        }

        /**
         * On success the tracked vehicle count is vrms.size, for example 2 for ["AB12", "CD34"].
         * Failures track the first error message or the generic one.
         */
        fun onActivateResponse(
            autopayVm: AutoPayViewModel,
            vehicles: ArrayList<String>,
            result: MutableLiveData<Result>,
            response: BaseResponse
        ) = with(autopayVm) {
            autopayRegistration.value = null
            when {
                response.isSuccess -> {
                    trackActivation(true, null, vehicles.size)
                    result.value = Result.DEFAULT
                }
                response.errors.isNullOrEmpty().not() -> {
                    val errorMessage = response.errors.firstOrNull()?.errorMessage
                    trackActivation(false, errorMessage, null)
                    result.value = Result.EMPTY.withLabel(errorMessage)
                }
                else -> {
                    val errorMessage = UiUtils.getGenericErrorMessage(getApplication<Application>())
                    trackActivation(false, errorMessage, null)
                    result.value = Result.EMPTY.withLabel(errorMessage)
                }
            }
            Unit
        }

        /**
         * Starts from the current autopayRegistration, which may be null because RxJava 1 emits
         * null items, and hands it to ZeroAuthFetchFunc with the user id.
         */
        fun getRegistrationObservable(autopayVm: AutoPayViewModel, userId: Int?, response: VehiclesResponse) =
            Observable.just(autopayVm.autopayRegistration.value)
                .flatMap(ZeroAuthFetchFunc(autopayVm, userId))

        /**
         * Sends the API error text to generalError, whereas onLoadError below sends it to error.
         */
        fun onGenericError(autopayVm: AutoPayViewModel, throwable: Throwable) = with(autopayVm) {
            generalError.value = UiUtils.extractApiErrorMessage(throwable)
        }

        fun onLoadError(autopayVm: AutoPayViewModel, throwable: Throwable) = with(autopayVm) {
            error.value = UiUtils.extractApiErrorMessage(throwable)
        }

        /**
         * Vehicles are keyed by VRM, so a repeated VRM keeps its first position but takes the last
         * entry. Each vehicle is marked active when the registration lists that VRM. For example,
         * response [AB12, CD34] with registered [CD34] gives AB12 inactive and CD34 active.
         */
        fun mapRegistrationResponse(
            autopayVm: AutoPayViewModel,
            response: VehiclesResponse,
            registration: AutoPayRegistration?
        ): AutoPayState {
            if (!response.isSuccess) {
                throw ApiErrorException(autopayVm.extractErrorMessage(response))
            }
            val state = AutoPayState()
            state.registration = registration
            val map = response.vehicles.map { it.vrm to it }.toMap()
            // With no registration, every vehicle is shown as inactive.
            if (registration == null) {
                state.vehicles = map.map { VehicleItem(it.value, false) }
            } else {
                val activeVehicles = state.registration!!.vehicles.map { it.vrm to it }.toMap()
                state.vehicles = map.map { VehicleItem(it.value, activeVehicles.containsKey(it.key)) }.toList()
            }
            return state
        }
    }
}
