package co.uk.zaltevel.android.firstBooking

import android.location.Location
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import autopay.AutoPayStatus
import ctt.uk.co.api.zaltevel.rest.models.data.SMSSettings
import ctt.uk.co.api.zaltevel.rest.models.data.Zone
import java.util.Calendar
import models.AutoPayLocation
import models.Offer
import models.PriceDetails
import models.Promotion
import payments.PaymentMethod
import validation.Validation
import zones.isImmediateStartAllowed
import zones.isLaterBookings

/**
 * Holds each booking field as LiveData. Setters assign value, so they must run on the main thread.
 */
class SessionBuilder(val zone: Zone) {

    val vehicle = MutableLiveData<AutoPayLocation>()
    val dateTime = MutableLiveData<Calendar>()
    val cardDetails = MutableLiveData<AutoPayStatus>()
    val priceDetails = MutableLiveData<PriceDetails?>()
    val promotion = MutableLiveData<Promotion?>()
    val offer = MutableLiveData<Offer?>()
    val paymentMethod = MutableLiveData<PaymentMethod?>()
    val vrm = MutableLiveData<String?>()
    val smsSettings = MutableLiveData<SMSSettings?>()
    val couponCode = MutableLiveData<String?>()
    val parkingNote = MutableLiveData<String?>()
    val validation = MutableLiveData<Validation?>()
    val error = MutableLiveData<String?>()
    val submitting = MutableLiveData(false)
    val location = MutableLiveData<Location?>()
    private val ticketCode = MutableLiveData<String?>()
    private var dateTooEarly: Boolean = false

    fun setSmsSettings(settings: SMSSettings) {
        this.smsSettings.value = settings
    }

    fun setDateTime(dateTime: Calendar) {
        this.dateTime.value = dateTime
        // When times are not selectable, dateTooEarly keeps its previous value instead of being
        // reset.
        if (isTimeSelectable()) {
            // A time more than two minutes in the past counts as too early
            val now = Calendar.getInstance()
            now.add(Calendar.MINUTE, -2)
            // For example, at 10:00 a chosen 09:59 passes, but 09:57 is before 09:58 and is too
            // early.
            this.dateTooEarly = dateTime.before(now)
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

    fun setPaymentMethod(paymentMethod: PaymentMethod) {
        this.paymentMethod.value = paymentMethod
    }

    fun setCardDetails(cardDetails: AutoPayStatus?) {
        this.cardDetails.value = cardDetails
    }

    fun setPriceDetails(priceDetails: PriceDetails?) {
        this.priceDetails.value = priceDetails
    }

    fun setPromotion(promotion: Promotion?) {
        this.promotion.value = promotion
    }

    /**
     * Any error blocks both immediate start and time selection, whatever the zone flags say.
     */
    fun isEligible(): Boolean {
        return !hasError() && zone.isImmediateStartAllowed
    }

    fun hasError(): Boolean {
        // Any non-null error counts, even an empty string.
        return error.value != null
    }

    fun isTimeSelectable(): Boolean {
        return !hasError() && zone.isLaterBookings
    }

    fun isDateTooEarly(): Boolean {
        return dateTooEarly
    }

    /**
     * An empty VRM string counts as no VRM.
     */
    fun hasVrm(): Boolean {
        return !vrm.value.isNullOrEmpty()
    }

    @Keep
    companion object
}
