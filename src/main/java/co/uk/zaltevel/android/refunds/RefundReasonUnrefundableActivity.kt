/*
 * Shows the outcome page for a refund reason that cannot be refunded. It takes the parking session
 * and refund reason from the launching intent and hides the page behind a loading indicator.
 * Meanwhile it fetches the operator's details on an IO thread and receives the result on the main
 * thread. The result picks a reason-specific layout, reveals any operator contact fields and
 * records one analytics event. The request subscription is kept in a field so onDestroy can cancel
 * it. Views must be bound before the request starts, because both callbacks use the lateinit view
 * fields.
 */
package co.uk.zaltevel.android.refunds

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import app.account.model.OperatorDetails
import app.account.model.ParkingSession2
import app.account.model.RefundReason
import api.model.response.GetOperatorDetailsResponse
import app.api.OperatorDetailsRequest
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.model.DisputeReason
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import java.text.SimpleDateFormat
import java.util.Locale
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RefundReasonUnrefundableActivity : BaseActivity() {

    @Keep
    companion object {
        const val DEFAULT_CODE = 0
    }

    private val className: String = RefundReasonUnrefundableActivity::class.java.simpleName

    /**
     * Stays null when onCreate finishes early because of missing extras, which is why onDestroy
     * uses a safe call.
     */
    private var subscription: Subscription? = null

    /**
     * Assigned only after the extras check passes. Reading it on the early-finish path would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var session: ParkingSession2
    private lateinit var refundReason: RefundReason

    private lateinit var toolbar: Toolbar
    private lateinit var loadingIndicator: View
    private lateinit var pageContent: View
    private lateinit var refundReasonText: TextView
    private lateinit var container: FrameLayout
    private lateinit var operatorDetailsLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.refund_reason_unrefundable_activity)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        val preferences = getSharedPreferences(packageName.toString() + "_preferences", Context.MODE_PRIVATE)
        val editor = preferences.edit()

        val dateFormat = SimpleDateFormat(getString(R.string.simple_date_format_date), Locale.getDefault())

        // With either extra missing, the activity finishes before any view is bound or any request
        // starts. Nothing later on this path reads the lateinit fields.
        if (intent == null || !intent.hasExtra("session") || !intent.hasExtra("refund_reason")) {
            finish()
            return
        }

        // The non-null assertions throw if an extra key is present but holds null.
        session = intent.getParcelableExtra("session")!!
        refundReason = intent.getParcelableExtra("refund_reason")!!

        loadingIndicator = findViewById(R.id.loading_indicator)
        pageContent = findViewById(R.id.page_content)

        container = findViewById(R.id.container)

        refundReasonText = findViewById(R.id.refund_reason)
        refundReasonText.text = refundReason.description

        operatorDetailsLayout = findViewById(R.id.operator_details)

        val btExit = findViewById<Button>(R.id.exit_refund_centre_button)
        btExit.setOnClickListener(UnrefundableHomeClickListener(this@RefundReasonUnrefundableActivity))

        // The content stays hidden until one of the two callbacks calls setLoading(false).
        setLoading(true)

        // Throws NullPointerException if the session has no operatorId, before any request is
        // made.
        val operatorId = session.operatorId!!.toInt()

        // The work is subscribed on the IO scheduler and observed on the main thread, so both
        // callbacks may touch views directly.
        subscription = OperatorDetailsRequest(this@RefundReasonUnrefundableActivity, operatorId)
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> onOperatorDetailsLoaded(response) }, { error -> onOperatorDetailsFailed(error) })
    }

    /**
     * The toolbar's up arrow behaves exactly like the back button. Every other item falls through
     * to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles a response that arrived, whether or not it was successful. On success the layout is
     * shown only if the operator has no "no longer available" error. Otherwise the loading
     * indicator is hidden but no layout is inflated and no analytics event is sent. An
     * unsuccessful response always shows content without operator details.
     */
    private fun onOperatorDetailsLoaded(response: GetOperatorDetailsResponse) {
        setLoading(false)

        if (response.isSuccess) {
            // A successful response is assumed to carry operatorDetails. The assertion throws
            // otherwise.
            val noLongerAvailableError = response.operatorDetails!!.noLongerAvailableError
            // Content is only shown while the operator is still responsible for the location
            if (noLongerAvailableError == null || noLongerAvailableError.length == 0) {
                showRefundContent(response.operatorDetails)
            }
        } else {
            // A dialog appears only for a non-empty first error message. For example, errors =
            // [""] shows no dialog but still falls through to the content.
            if (response.errors != null && response.errors!!.size > 0 && response.errors!![0].errorMessage.length > 0) {
                showInfoDialog(response.errors!![0].errorMessage, false)
            }

            showRefundContent(null)
        }
    }

    /**
     * A transport or parsing failure is treated like an unsuccessful response, minus the dialog.
     * The isFinishing check skips UI work once the activity is closing.
     */
    private fun onOperatorDetailsFailed(error: Throwable) {
        if (!isFinishing) {
            setLoading(false)
            showRefundContent(null)
        }
    }

    /**
     * Chooses the toolbar title and the inflated layout by comparing refundReason.id with
     * DisputeReason values. An id matching none of them leaves the title and container unchanged,
     * but the analytics event is still tracked. Each call adds a child to the container without
     * removing existing ones.
     */
    private fun showRefundContent(operatorDetails: OperatorDetails?) {
        // This label is replaced only when at least one contact field actually gets filled in.
        var detailsShownLabel = "Non-refundable no details shown"

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        if (refundReason.id == DisputeReason.TICKET_MACHINE.value) {
            toolbar.title = getString(R.string.non_refundable_ticket_machine_title)
            container.addView(inflater.inflate(R.layout.refund_reason_ticket_machine_fragment, container, false))
        } else if (refundReason.id == DisputeReason.PAID_WRONG_LOCATION.value) {
            toolbar.title = getString(R.string.non_refundable_wrong_location_title)
            container.addView(inflater.inflate(R.layout.refund_reason_wrong_location_fragment, container, false))
        } else if (refundReason.id == DisputeReason.UNUSED_TIME.value) {
            toolbar.title = getString(R.string.non_refundable_unused_time_title)
            container.addView(inflater.inflate(R.layout.refund_reason_time_not_needed_fragment, container, false))
        } else if (refundReason.id == DisputeReason.OVERCHARGED.value) {
            toolbar.title = getString(R.string.refund_centre_overcharged_page_main_title)
            container.addView(inflater.inflate(R.layout.refund_reason_overcharged_fragment, container, false))
        } else if (refundReason.id == DisputeReason.PAID_TWICE.value) {
            toolbar.title = getString(R.string.non_refundable_paid_twice_title)
            container.addView(inflater.inflate(R.layout.refund_reason_paid_twice_fragment, container, false))
        } else if (refundReason.id == DisputeReason.PARKED_WRONG_LOCATION.value) {
            toolbar.title = getString(R.string.non_refundable_wrong_location_title)
            // The layout here depends on the reason's route. A route id of 4 gets the
            // wrong-location layout, and any other id, for example 2, gets the overcharged layout.
            if (refundReason.route.id == 4) {
                container.addView(inflater.inflate(R.layout.refund_reason_wrong_location_fragment, container, false))
            } else {
                container.addView(inflater.inflate(R.layout.refund_reason_overcharged_fragment, container, false))
            }
        }

        // Contact details are considered only when the operator allows customer contact. The field
        // views are found with findViewById, which searches the whole content view.
        if (operatorDetails != null && operatorDetails.contact.canCustomerContact) {
            var addedField = false

            if (operatorDetails.contact.email != null && operatorDetails.contact.email!!.length > 0) {
                addedField = true
                findViewById<LinearLayout>(R.id.email_address_layout).visibility = View.VISIBLE
                val textView = findViewById<TextView>(R.id.email_address_text)
                textView.text = operatorDetails.contact.email
            }

            if (operatorDetails.contact.telephone != null && operatorDetails.contact.telephone!!.length > 0) {
                addedField = true
                findViewById<LinearLayout>(R.id.telephone_number_layout).visibility = View.VISIBLE
                val textView = findViewById<TextView>(R.id.telephone_number_text)
                textView.text = operatorDetails.contact.telephone
            }

            // The address block becomes visible whenever an address object exists, even if every
            // line is empty. In that case addedField stays false, so operatorDetailsLayout is not
            // made visible by this call.
            if (operatorDetails.contact.address != null) {
                findViewById<LinearLayout>(R.id.address_layout).visibility = View.VISIBLE

                if (operatorDetails.contact.address!!.address1 != null && operatorDetails.contact.address!!.address1!!.length > 0) {
                    addedField = true
                    findViewById<View>(R.id.address_1_text).visibility = View.VISIBLE
                    (findViewById<View>(R.id.address_1_text) as TextView).text = operatorDetails.contact.address!!.address1
                }

                if (operatorDetails.contact.address!!.address2 != null && operatorDetails.contact.address!!.address2!!.length > 0) {
                    addedField = true
                    findViewById<View>(R.id.address_2_text).visibility = View.VISIBLE
                    (findViewById<View>(R.id.address_2_text) as TextView).text = operatorDetails.contact.address!!.address2
                }

                if (operatorDetails.contact.address!!.address3 != null && operatorDetails.contact.address!!.address3!!.length > 0) {
                    addedField = true
                    findViewById<View>(R.id.address_3_text).visibility = View.VISIBLE
                    (findViewById<View>(R.id.address_3_text) as TextView).text = operatorDetails.contact.address!!.address3
                }

                if (operatorDetails.contact.address!!.town != null && operatorDetails.contact.address!!.town!!.length > 0) {
                    addedField = true
                    findViewById<View>(R.id.address_town).visibility = View.VISIBLE
                    (findViewById<View>(R.id.address_town) as TextView).text = operatorDetails.contact.address!!.town
                }

                if (operatorDetails.contact.address!!.county != null && operatorDetails.contact.address!!.county!!.length > 0) {
                    addedField = true
                    findViewById<View>(R.id.address_county).visibility = View.VISIBLE
                    (findViewById<View>(R.id.address_county) as TextView).text = operatorDetails.contact.address!!.county
                }

                if (operatorDetails.contact.address!!.postcode != null && operatorDetails.contact.address!!.postcode!!.length > 0) {
                    addedField = true
                    findViewById<View>(R.id.address_postcode).visibility = View.VISIBLE
                    (findViewById<View>(R.id.address_postcode) as TextView).text = operatorDetails.contact.address!!.postcode
                }
            }

            // This is the only place operatorDetailsLayout is made visible. For example, a contact
            // with only a telephone number makes it visible and switches the label to "details
            // shown".
            if (addedField) {
                operatorDetailsLayout.visibility = View.VISIBLE
                detailsShownLabel = "Non-refundable details shown"
            }
        }

        // Exactly one "refund_centre_outcome" event is sent per call, with the chosen label as its
        // Outcome property.
        val tracker = CompositeEventTracker.getInstance(this)

        val eventPropertiesBuilder = EventPropertiesBuilder()
        eventPropertiesBuilder.putString("Outcome", detailsShownLabel)

        tracker.track("refund_centre_outcome", eventPropertiesBuilder.params)
    }

    /**
     * Keeps the indicator and the page content mutually exclusive: exactly one of them is visible
     * after each call.
     */
    private fun setLoading(isLoading: Boolean) {
        loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
        pageContent.visibility = if (isLoading) View.GONE else View.VISIBLE
    }

    /**
     * After the activity is destroyed, a late response or error is dropped. The request is only
     * started in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        subscription?.unsubscribe()
    }
}
