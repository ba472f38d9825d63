/*
 * Holds the state of one parking booking being assembled for a given zone, as LiveData fields that
 * observers can watch and small setter methods can change. Derived checks read those fields:
 * whether a vehicle or permit must still be chosen, whether an error blocks the booking, and
 * whether a chosen start time is too early. The error field gates both eligibility and time
 * selection, so an error set before setDateTime stops the too-early check from running.
 */
package co.uk.zaltevel.android.firstBooking

import android.location.Location
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.model.response.AdditionalRcResponse
import app.account.model.Duration
import app.account.model.IdHolder
import app.account.model.ParkingZone
import app.account.model.PaymentCard
import app.account.model.PaymentSummary
import app.account.model.Permit
import app.account.model.SmsPreferences
import app.account.model.TariffPeriod
import app.account.model.Transaction
import app.account.model.Vehicle
import java.util.Calendar

class SessionBuilder(val zone: ParkingZone) {

    val vehicle = MutableLiveData<Vehicle?>()
    val dateTime = MutableLiveData<Calendar?>()
    val cardDetails = MutableLiveData<PaymentCard?>()
    val priceDetails = MutableLiveData<PaymentSummary?>()
    val promotion = MutableLiveData<Transaction?>()
    val offer = MutableLiveData<Transaction?>()
    val paymentMethod = MutableLiveData<IdHolder?>()
    val vrm = MutableLiveData<String?>()
    val smsSettings = MutableLiveData<SmsPreferences?>()
    val couponCode = MutableLiveData<String?>()
    val parkingNote = MutableLiveData<String?>()
    val validation = MutableLiveData<AdditionalRcResponse?>()
    val error = MutableLiveData<String?>()
    val submitting = MutableLiveData(false)
    val location = MutableLiveData<Location?>()
    val permit = MutableLiveData<Permit?>()
    val preferredPermitId = MutableLiveData<String?>()
    val tariff = MutableLiveData<TariffPeriod?>()
    val customDuration = MutableLiveData<Int?>()
    val bookingPreset = MutableLiveData<Duration?>()
    val bayNumber = MutableLiveData<Int?>()
    val endTime = MutableLiveData<Calendar?>()
    val isLatePayChecked = MutableLiveData(false)
    var isParkingAgain = false
    var extendAuditLink: String? = null
    /**
     * Exposed read-only through getTicketCode, so only setTicketCode can change it.
     */
    private val ticketCode = MutableLiveData<String?>()
    /**
     * Only setDateTime writes this, so it keeps its last value whenever that check is skipped.
     */
    private var dateTooEarly: Boolean = false

    /**
     * A vehicle is asked for unless the permit covers exactly one vehicle.
     */
    val isVehicleRequired: Boolean
        get() = permit.value?.vehicles?.size != 1

    /**
     * True only for permit-only zones with no permit chosen yet; other zones never require one.
     */
    val isPermitRequired: Boolean
        get() = zone.isPermitOnly && permit.value == null

    fun selectTariff(tariff: TariffPeriod?) {
        this.tariff.value = tariff
    }

    fun setIntegration(integration: Transaction?) {
        this.offer.value = integration
    }

    fun setSmsSettings(settings: SmsPreferences?) {
        this.smsSettings.value = settings
    }

    fun setDateTime(dateTime: Calendar?) {
        this.dateTime.value = dateTime
        // With an error set, or a zone that does not allow advance parking, dateTooEarly is left
        // as it was.
        if (isTimeSelectable()) {
            // A time more than two minutes in the past counts as too early
            val now = Calendar.getInstance()
            // Example: at 10:00:00 the cutoff becomes 09:58:00, so 09:59 passes and 09:57 is
            // flagged; a null dateTime gives false.
            now.add(Calendar.MINUTE, -2)
            this.dateTooEarly = dateTime?.before(now) == true
        }
    }

    fun setTicketCode(ticketCode: String) {
        this.ticketCode.value = ticketCode
    }

    fun getTicketCode(): LiveData<String?> {
        return ticketCode
    }

    fun setCouponCode(couponCode: String?) {
        this.couponCode.value = couponCode
    }

    fun setPaymentMethod(paymentMethod: IdHolder?) {
        this.paymentMethod.value = paymentMethod
    }

    fun setCardDetails(cardDetails: PaymentCard?) {
        this.cardDetails.value = cardDetails
    }

    fun setPriceDetails(priceDetails: PaymentSummary?) {
        this.priceDetails.value = priceDetails
    }

    fun setPromotion(promotion: Transaction?) {
        this.promotion.value = promotion
    }

    /**
     * Eligibility is only the absence of an error message; no other field is checked.
     */
    fun isEligible(): Boolean {
        return !hasError()
    }

    fun hasError(): Boolean {
        // Any non-null message counts, so clearing an error means setting it back to null.
        return error.value != null
    }

    fun isTimeSelectable(): Boolean {
        return !hasError() && zone.isAllowAdvanceParking
    }

    fun isDateTooEarly(): Boolean {
        return dateTooEarly
    }

    fun hasVrm(): Boolean {
        // Null and empty registrations both count as missing, but a string of only spaces counts
        // as present.
        return !vrm.value.isNullOrEmpty()
    }

    @Keep
    companion object
}
