/*
 * Turns a parking session's audit link into a receipt identifier, builds a PDF URL from it and
 * hands that URL to an external PDF viewer. createIntent packs the audit link, a purchase or start
 * time and the opening screen into extras. One overload also tracks an event keyed by a hex MD5 of
 * the audit link. onCreate sends a GetCouponRequest on the IO scheduler: results go to the view
 * model's handleResult along with a local LiveData whose observer calls openReceiptPdf, and errors
 * go to setError. The three result handlers each hide the progress overlay and record
 * vat_receipt_success or vat_receipt_failed with the starting screen.
 */
package co.uk.zaltevel.android

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import app.account.model.ParkingSession2
import app.account.request.ResourceIdentifierRequest
import api.model.response.ErrorDetail
import app.api.GetCouponRequest
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.utils.DateTimeHelper
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.viewModels.SessionLoadViewModel
import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class VatReceiptActivity : BaseActivity() {

    private lateinit var progressBarView: View
    private lateinit var progressBarStatusTextView: TextView
    private lateinit var eventTracker: CompositeEventTracker
    private val dateFormatProvider = DateTimeHelper()
    /**
     * Read from the OPENED_FROM extra and used only as the starting_screen property on events; it
     * is null when the activity is opened through the two-argument createIntent.
     */
    private var startingScreen: String? = null
    /**
     * A UTC ISO timestamp string that is turned into the date part of the PDF file name.
     */
    private var purchaseDate: String? = null
    private val viewModel by viewModels<SessionLoadViewModel> ()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vat_receipt)
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.let {actionBar->
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        progressBarView = findViewById(R.id.progress_status)
        progressBarStatusTextView = findViewById(R.id.progress_status_message)
        eventTracker = CompositeEventTracker.getInstance(this)

        // With no audit link extra, the activity finishes without sending any request.
        val auditLinkExtra = intent.getStringExtra(AUDIT_LINK)
        purchaseDate = intent.getStringExtra(PURCHASE_DATE)
        startingScreen = intent.getStringExtra(OPENED_FROM)
        auditLinkExtra?.let {auditLink ->
            setProgressVisible(true)

            val resourceIdentifierRequest = ResourceIdentifierRequest().apply {
                setResourceTypeId(1)
                setIdentifier(auditLink)
            }
            // Values posted to sessionLiveData are handled as error details: each is tracked and
            // shown by onReceiptResponseError.
            viewModel.sessionLiveData.observe(this) {
                onReceiptResponseError(it)
            }

            // Throwables set through setError are shown and tracked by onReceiptError.
            viewModel.errorLiveData.observe(this) {
                onReceiptError(it)
            }
            val sessionViewModel = viewModel
            // This LiveData is created for this request only; handleResult receives it, and its
            // observer opens the PDF.
            val receiptLinkLiveData = MutableLiveData<String>()
            GetCouponRequest(sessionViewModel.getApplication(), resourceIdentifierRequest).execute()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({ sessionViewModel.handleResult(receiptLinkLiveData, it) },
                    { sessionViewModel.setError(it) })
            // Observing after subscribe still catches the result, because the result is delivered
            // later on the main thread and LiveData also hands a new observer the latest value.
            receiptLinkLiveData.observe(this) {
                openReceiptPdf(it)
            }
        } ?: run {
            finish()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * The exception property is added only when a throwable is present; a null throwable still
     * shows a message and tracks the failure.
     */
    private fun onReceiptError(e: Throwable?) {
        setProgressVisible(false)
        UiUtils.showThrowableMessage(this, e, true)
        val eventParams = EventPropertiesBuilder()
        eventParams.putString("starting_screen", startingScreen)
        if (e != null) eventParams.putString("exception", e.message)

        eventTracker.track("vat_receipt_failed", eventParams.params)
    }

    private fun openReceiptPdf(response: String) {
        setProgressVisible(false)

        val baseApiUrl = EnvironmentLoader.getInstance().environment.baseUrl
        val pdfUrlBuilder = StringBuilder().append(baseApiUrl)
                .append("user/session/receipt/")
                .append(response)
                .append('/')


        // The stamp stays empty when there is no purchase date or the date fails to parse, and the
        // file name is still built.
        var dateStamp = ""
        if (purchaseDate != null) {
            try {
                val srcDateFormat = dateFormatProvider.utcIsoFormat
                val date = srcDateFormat.parse(purchaseDate!!)
                // SimpleDateFormat uses the device's default time zone, so the UTC time is written
                // in local time, as day-month-year-hour-minute joined by hyphens.
                val destDateFormat = SimpleDateFormat("dd-MM-yyyy-HH-mm", Locale.getDefault())
                dateStamp = destDateFormat.format(date!!)
            } catch (e: ParseException) {
            }

        }

        val fileName = getString(R.string.vat_receipt_pdf_file_name, getString(R.string.app_name), dateStamp)

        pdfUrlBuilder.append(fileName)

        val pdfUrl = pdfUrlBuilder.toString()


        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(pdfUrl), "application/pdf")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        // open
        val packageManager = packageManager
        // Checking for a matching PDF viewer before launching avoids starting a chooser that has
        // no targets.
        val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (list.size > 0) {
            try {
                // On success, the event is tracked and this screen finishes, so going back returns
                // to the screen that opened it.
                startActivity(Intent.createChooser(intent, null))
                val eventParams = EventPropertiesBuilder()
                eventParams.putString("starting_screen", startingScreen)
                eventTracker.track("vat_receipt_success", eventParams.params)
                finish()
            } catch (e: ActivityNotFoundException) {
                showPdfOpenError()
            }

        } else {
            showPdfOpenError()
        }
    }

    /**
     * A non-null detail is tracked with putError and its message is shown. A null detail is
     * tracked without error properties, and a generic throwable message is shown.
     */
    private fun onReceiptResponseError(t: ErrorDetail?) {
        setProgressVisible(false)
        if (t != null) {
            val eventParams = EventPropertiesBuilder()
            eventParams.putString("starting_screen", startingScreen)
            eventParams.putError(t)
            eventTracker.track("vat_receipt_failed", eventParams.params)
            showInfoDialog(t.errorMessage, true)
        } else {
            val eventParams = EventPropertiesBuilder()
            eventParams.putString("starting_screen", startingScreen)
            eventTracker.track("vat_receipt_failed", eventParams.params)
            UiUtils.showThrowableMessage(this, null, true)
        }
    }

    private fun showPdfOpenError() {
        UiUtils.showDialog(this,
                getString(R.string.vat_receipt_cannot_open_pdf_title),
                getString(R.string.vat_receipt_cannot_open_pdf_message, getString(R.string.app_name)),
                true)
        val eventParams = EventPropertiesBuilder()
        eventParams.putString("starting_screen", startingScreen)
        // The tracked error_message is the same formatted text the user sees in the dialog.
        eventParams.putString("error_message", getString(R.string.vat_receipt_cannot_open_pdf_message, getString(R.string.app_name)))
        eventTracker.track("vat_receipt_failed", eventParams.params)
    }

    /**
     * Shows or hides the progress overlay; showing it also clears the status text.
     */
    private fun setProgressVisible(visible: Boolean, statusText: String? = null) {
        progressBarView.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) progressBarStatusTextView.text = null
    }


    @Keep
    companion object {
        //Audit link
        private const val AUDIT_LINK = "AUDIT_LINK"
        private const val PURCHASE_DATE = "PURCHASE_DATE"
        private const val OPENED_FROM = "OPENED_FROM"

        /**
         * Stores the extras and, unless the caller is "Receipts List", tracks
         * sessions_view_receipt. "Session Detail" maps to "Details", and any other screen maps to
         * "Card".
         */
        fun createIntent(context: Context, session: ParkingSession2, trackEventParamStartingScreen: String): Intent {
            val intent = Intent(context, VatReceiptActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(AUDIT_LINK, session.auditLink)
            intent.putExtra(PURCHASE_DATE, session.costs?.purchaseDate)
            intent.putExtra(OPENED_FROM, trackEventParamStartingScreen)

            if (trackEventParamStartingScreen != "Receipts List") {
                val selectedFrom =
                        if (trackEventParamStartingScreen == "Session Detail")
                            "Details"
                        else
                            "Card"
                val sessionTypeString: String
                    // Future sessions use the scheduled label. Any other type is capitalised from
                    // its string form, so a type printing as ABC becomes "Abc".
                    val isFutureSession = session.type.toString() == ValidityStatus.FUTURE.toString()
                    if (isFutureSession) {
                        sessionTypeString = context.getString(R.string.sessions_scheduled)
                    } else {
                        val typeString = session.type.toString()
                        sessionTypeString = typeString.substring(0, 1).uppercase(Locale.getDefault()) + typeString.substring(1).lowercase(Locale.getDefault())
                    }

                val tracker = CompositeEventTracker.getInstance(context)
                val params = EventPropertiesBuilder()
                params.putString("Zone number", session.zoneNumber)
                val auditLink = session.auditLink

                // Parking ID is the lowercase hex MD5 of the audit link's UTF-8 bytes: 16 digest
                // bytes give 32 characters. It stays empty if MD5 is unavailable.
                val bytesOfMessage = auditLink!!.toByteArray()
                var parkingID = ""

                try {
                    val md = MessageDigest.getInstance("MD5")
                    val theDigest = md.digest(bytesOfMessage)
                    val sb = StringBuilder()
                    for (b in theDigest) {
                        // Masking with 0xFF maps the signed byte into the range 0–255, so byte -1
                        // gives "ff" rather than "ffffffff"; each byte gives two digits.
                        sb.append(String.format(Locale.ROOT, "%02x", b.toInt() and 0xFF))
                    }
                    parkingID = sb.toString()
                } catch (e: NoSuchAlgorithmException) {
                }
                params.putString("Parking ID", parkingID)
                params.putString("Session type", sessionTypeString)
                params.putString("Selected from", selectedFrom)
                tracker.track("sessions_view_receipt", params.params)

            }

            return intent
        }
        /**
         * This overload takes the purchase date from the session's UTC start, sets no opening
         * screen and tracks nothing.
         */
        fun createIntent(context: Context, session: ParkingSession2): Intent {
            val intent = Intent(context, VatReceiptActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(AUDIT_LINK, session.auditLink)
            intent.putExtra(PURCHASE_DATE, session.duration?.utcStart)

            return intent
        }
    }
}
