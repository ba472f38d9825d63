/*
 * Prepares display values for a parking barcode screen from an Intent. loadFromIntent reads a
 * Barcode parcelable and an optional start time string. It sets barcode, message and zoneName,
 * then formats the start time and the barcode's expiry into parkingStart and parkingEnd.
 * showMessage later replaces the message that was seeded with the barcode code.
 */
package co.uk.zaltevel.android.viewModels

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import co.uk.zaltevel.android.utils.DateTimeHelper
import app.account.model.Barcode
import java.util.Date

class ParkingBarcodeViewModel(application: Application) : AndroidViewModel(application) {
    val parkingStart = MutableLiveData<String>()
    val parkingEnd = MutableLiveData<String>()
    val barcode: MutableLiveData<Barcode> = MutableLiveData()
    val zoneName: MutableLiveData<String?> = MutableLiveData()
    val message = MutableLiveData<String>()

    fun loadFromIntent(intent: Intent) {
        val dateTimeHelper = DateTimeHelper()

        // !! throws NullPointerException when the "param_barcode" extra is absent.
        val barcode = intent.getParcelableExtra<Barcode>("param_barcode")!!
        this.barcode.value = barcode
        message.value = barcode.code
        zoneName.value = barcode.label

        val startDate = intent.getStringExtra("param_parking_start")
        if (startDate != null) {
            var startDateLong: Date? = null
            // A string that fails to parse with the UTC ISO format is ignored, leaving
            // parkingStart unset or holding its earlier value.
            try {
                startDateLong = dateTimeHelper.utcIsoFormat.parse(startDate)
            } catch (ignored: Exception) {
            }
            if (startDateLong != null) {
                val parkingStartText = dateTimeHelper.getDateTimeFormat(getApplication(), false).format(startDateLong.time)
                parkingStart.value = parkingStartText
            }
        }

        // The end time comes from the barcode's expiry, not from the Intent, and goes through the
        // same parse-then-format steps.
        val endDate = barcode.expiry
        if (endDate != null) {
            var endDateLong: Date? = null
            try {
                endDateLong = dateTimeHelper.utcIsoFormat.parse(endDate)
            } catch (ignored: java.lang.Exception) {
            }
            if (endDateLong != null) {
                val parkingEndText = dateTimeHelper.getDateTimeFormat(getApplication(), false).format(endDateLong.time)
                parkingEnd.value = parkingEndText
            }
        }

    }

    fun showMessage(msg: String) {
        message.value = msg
    }
}
