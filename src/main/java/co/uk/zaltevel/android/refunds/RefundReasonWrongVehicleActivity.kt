/*
 * Runs the wrong-vehicle step of the refund flow. On resume it requests the session's grace state
 * on an IO thread, gets the answer back on the main thread, and shows either a change-vehicle
 * panel with the deadline or a cannot-change panel. The change button opens the swap-vehicle
 * screen with request code 1. A result of 99 switches to the expired panel for good, while
 * RESULT_OK with a swapped vehicle moves on to the success screen and closes this one. The cached
 * response and the expired flag decide whether onResume fetches again, redraws, or shows the
 * expired state.
 */
package co.uk.zaltevel.android.refunds

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.format.DateFormat
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import app.account.model.ParkingSession2
import app.account.model.RefundReason
import app.account.model.RobotReturn
import api.model.response.GraceResponse
import app.api.RefundGraceRequest
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.SwapVehicleActivity
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.parcels.VehicleParcel
import co.uk.zaltevel.android.utils.UiUtils
import ctt.uk.co.api.zaltevel.rest.models.data.enums.RobotReturnCode
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class RefundReasonWrongVehicleActivity : BaseActivity() {

    /**
     * Holds the last successful grace result. While it is non-null, onResume redraws from it
     * instead of sending a new request.
     */
    private var graceResponse: RobotReturn? = null
    /**
     * Once set, onResume always shows the past-grace state and never requests grace data again for
     * this instance.
     */
    private var changeWindowExpired = false

    private var graceSubscription: Subscription? = null

    /**
     * Both are assigned in onCreate from the intent extras. If an extra is missing, onCreate
     * finishes and returns before either is set.
     */
    private lateinit var refundReasonParcel: RefundReason
    private lateinit var session: ParkingSession2

    private lateinit var loadingIndicatorView: View
    private lateinit var changeVehicleView: View
    private lateinit var cannotChangeView: View
    private lateinit var gracePeriodTextView: TextView
    private lateinit var currentVehicleTextView: TextView
    private lateinit var errorMessageTextView: TextView
    private lateinit var swapVehicleRejectedTextView: TextView

    fun onChangeVehicleClicked(view: View) {
        val intent = SwapVehicleActivity.createIntent(this@RefundReasonWrongVehicleActivity, session, false)
        intent.putExtra("CAME_FROM_REFUND_CENTRE", true)
        // Request code 1: swap vehicle
        startActivityForResult(intent, 1)
    }

    /**
     * A failed request leaves graceResponse null, so the next onResume sends the request again.
     */
    fun onRefundError(e: Throwable) {
        setLoading(false)
        UiUtils.showThrowableMessage(this, e, true)
    }

    /**
     * On failure, only the first server error is shown, or a generic message when the error list
     * is null or empty; graceResponse stays null, so the request is retried on the next resume.
     */
    fun onRefundResponse(response: GraceResponse) {
        setLoading(false)

        if (response.isSuccess) {
            graceResponse = response.grace
            showGraceState(response.grace)
        } else {

            if (response.errors != null && response.errors!!.isNotEmpty()) {
                showInfoDialog(response.errors!![0].errorMessage, true)
            } else {
                UiUtils.showThrowableMessage(this, null, true)
            }
        }
    }

    private fun showGraceState(graceResponse: RobotReturn) {
        // Only these three return codes allow a change of vehicle; any other code leads to the
        // book-another-session panel.
        if (graceResponse.getReturnCode() === RobotReturnCode.INGRACEPERIOD ||
                graceResponse.getReturnCode() === RobotReturnCode.WHOLESESSION ||
                graceResponse.getReturnCode() === RobotReturnCode.ALWAYSAMENDABLE) {

            // The server time is read as UTC in this fixed pattern and then shown in the device's
            // time zone using the formats below.
            val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            utcFormat.timeZone = TimeZone.getTimeZone("UTC")

            val date = utcFormat.parse(graceResponse.getTime())
            val dateFormat = SimpleDateFormat(getString(R.string.simple_date_format_date), Locale.getDefault())

            // Follows the device's 12 or 24 hour setting.
            val timeFormatPattern = if (DateFormat.is24HourFormat(this))
                getString(R.string.simple_date_format_24hour)
            else
                getString(R.string.simple_date_format_12hour)

            val timeFormat = SimpleDateFormat(timeFormatPattern, Locale.getDefault())

            if (date != null) {
                // The time fills the first placeholder and the date the second; the result goes
                // through Html.fromHtml, so the string resource can carry markup.
                val formattedText = getString(R.string.refund_centre_wrong_vehicle_header_body, timeFormat.format(date), dateFormat.format(date))

                // The flags overload exists only from API 24, so older devices use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    gracePeriodTextView.text = Html.fromHtml(formattedText, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION")
                    gracePeriodTextView.text = Html.fromHtml(formattedText)
                }
            }

            val vehicleParcels = session.vehicles

            // Only the first vehicle is shown; with a null or empty list the view keeps the text
            // from the layout.
            if (vehicleParcels != null && vehicleParcels.isNotEmpty()) {
                currentVehicleTextView.text =
                        getString(R.string.swap_vehicle_current_vehicle) + " " + vehicleParcels[0].vrm
            }

            // Exactly one of the two panels is visible, and the rejected notice is hidden in both
            // branches.
            changeVehicleView.visibility = View.VISIBLE
            cannotChangeView.visibility = View.GONE
            swapVehicleRejectedTextView.visibility = View.GONE
        } else {
            errorMessageTextView.setText(R.string.refund_centre_wrong_vehicle_book_another_session)
            cannotChangeView.visibility = View.VISIBLE
            changeVehicleView.visibility = View.GONE
            swapVehicleRejectedTextView.visibility = View.GONE
        }
    }

    /**
     * Toggles only the indicator; the panels keep whatever visibility they had.
     */
    private fun setLoading(loading: Boolean) {
        loadingIndicatorView.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Unlike the cannot-change branch of showGraceState, this also shows the swap-rejected notice.
     */
    private fun showPastGraceState() {
        errorMessageTextView.text = getString(R.string.refund_centre_wrong_vehicle_past_15_mins) + "\n\n" + getString(R.string.refund_centre_change_vehicle_book_another_session_info)
        swapVehicleRejectedTextView.visibility = View.VISIBLE
        cannotChangeView.visibility = View.VISIBLE
        changeVehicleView.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1) {
            if (resultCode == 99) {

                // Swap was rejected: drop the cached grace state and keep showing the expired state
                graceResponse = null
                // onActivityResult runs before onResume, so this flag makes the coming onResume
                // keep the expired state instead of fetching again.
                changeWindowExpired = true

                showPastGraceState()
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                // Without the extra, the method returns and the screen stays; onResume then
                // redraws the cached grace state.
                val vehicleParcel = data.getParcelableExtra<VehicleParcel>("SWAPPED_VEHICLE")
                        ?: return
                val nextIntent = RefundCentreSuccessfullyChangedVehicleActivity.createIntent(this, session, vehicleParcel)
                startActivity(nextIntent)
                finish()
                // Called after finish so the success screen replaces this one with no transition
                // animation.
                overridePendingTransition(0, 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.refund_centre_wrong_vehicle_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // Both extras are required; without them the activity closes before any view or field is
        // set up.
        if (intent == null || !intent.hasExtra("session") || !intent.hasExtra("refund_reason")) {
            finish()
            return
        }

        session = intent.getParcelableExtra<ParkingSession2>("session")!!
        refundReasonParcel = intent.getParcelableExtra<RefundReason>("refund_reason")!!

        val refundReasonTextView = findViewById<TextView>(R.id.refund_reason)
        refundReasonTextView.text = refundReasonParcel.description

        loadingIndicatorView = findViewById(R.id.loading_indicator)
        changeVehicleView = findViewById(R.id.change_vehicle_layout)
        cannotChangeView = findViewById(R.id.cannot_change_layout)
        gracePeriodTextView = findViewById(R.id.grace_period)
        currentVehicleTextView = findViewById(R.id.current_vehicle)
        errorMessageTextView = findViewById(R.id.error_message)
        swapVehicleRejectedTextView = findViewById(R.id.swap_vehicle_rejected)

        val changeVehicleButton = findViewById<Button>(R.id.change_vehicle_button)
        changeVehicleButton.setOnClickListener { onChangeVehicleClicked(it) }

        val exitButton = findViewById<Button>(R.id.exit_refund_centre_button)
        exitButton.setOnClickListener(WrongVehicleHomeClickListener(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The up arrow just finishes this screen, the same as back.
        if (id == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Cancels an in-flight request so its callbacks do not touch the views while paused.
        // graceResponse is still null in that case, so onResume starts a new request.
        graceSubscription?.unsubscribe()
    }

    override fun onResume() {
        super.onResume()

        // The expired flag wins over everything else; a fetch happens only when nothing is cached
        // and the activity is not closing.
        if (changeWindowExpired) {
            showPastGraceState()
        } else if (graceResponse == null && !isFinishing) {
            setLoading(true)
            // Drops any earlier subscription before the field is replaced, so at most one request
            // delivers results.
            graceSubscription?.unsubscribe()

            val request = RefundGraceRequest(this, session.auditLink)
            graceSubscription = request.toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response -> onRefundResponse(response as GraceResponse) }, { throwable -> onRefundError(throwable) })
        } else {
            // Redraws from the cache, for example after returning from the swap screen with no
            // usable result.
            graceResponse?.let { showGraceState(it) }
        }
    }

    /**
     * Keeps the companion and its constant from being stripped by code shrinking.
     */
    @Keep
    companion object {
        const val NO_RESULT_CODE = 0
    }
}
