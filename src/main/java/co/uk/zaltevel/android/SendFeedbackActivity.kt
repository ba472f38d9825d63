/*
 * Collects a free-text message for one of three feedback kinds, sends it to the server along with
 * details of the device, and shows the outcome in a dialog. The kind arrives as an intent extra
 * that the companion factory methods set. onCreate reads it into feedbackType, which then picks
 * the screen title and, after a successful send, the analytics label. Submitting checks
 * connectivity, shows progress and runs the request on the IO scheduler, with the result delivered
 * on the main thread. The subscription is held so that onDestroy can cancel it.
 */
package co.uk.zaltevel.android

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.account.model.DeviceInfo
import app.account.request.FeedbackRequest
import api.model.response.BaseResponse
import app.api.manager.request.KeyRequest
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.utils.ConnectionUtils
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import ctt.uk.co.api.zaltevel.rest.models.data.enums.FeedbackType
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SendFeedbackActivity : BaseActivity() {
    private lateinit var messageDescription: TextView
    private lateinit var eventTracker: CompositeEventTracker

    private lateinit var messageEditText: EditText
    private lateinit var feedbackType: FeedbackType
    /**
     * Holds the subscription of the latest submit and stays null until the first one, which is why
     * onDestroy checks it for null.
     */
    private var feedbackSubscription: Subscription? = null

    private fun onSubmitClicked(v: View) {
        // Connectivity is checked again here because the check in onCreate only warns and leaves
        // the submit button enabled.
        if (!ConnectionUtils.isConnected(this)) {
            val errorMessage = getString(R.string.internet_unavailable_error)
            showInfoDialog(errorMessage, false)
            return
        }

        // This progress stays visible until showInfoDialog hides it.
        showProgressById(
            R.string.progress_updating,
            true
        )
        val request = FeedbackRequest()
        // Only leading and trailing whitespace is trimmed; the text is otherwise sent as typed,
        // even when it is empty.
        request.setMessage(messageEditText.text.toString().trim())
        request.setFeedbackType(feedbackType)
        request.setCli(managerHelper.phone)
        request.setCountryCode(PaymentDefaults.helper.defaultCount.toString())
        // Make, model and OS release come from the Build constants of the device running the app.
        val deviceInfo = DeviceInfo()
        deviceInfo.setPhoneMake(Build.MANUFACTURER)
        deviceInfo.setPhoneModel(Build.MODEL)
        deviceInfo.setPhoneOs(Build.VERSION.RELEASE)
        deviceInfo.setAppVersion("7.37.2.0")
        request.setInterfaceInfo(deviceInfo)
        // The subscription is kept so onDestroy can unsubscribe it. Failures go to
        // SendFeedbackErrorAction instead of handleFeedbackResponse.
        feedbackSubscription = KeyRequest(this, request).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { response -> handleFeedbackResponse(response) }, SendFeedbackErrorAction(this)
        )


    }

    /**
     * On success, this sends the feedback_submitted text and a sent_feedback event labelled by
     * type, for example "Unpaid sessions enquiry" for UNPAID_SESSION; on failure, it shows the
     * first server error or a generic apology.
     */
    private fun handleFeedbackResponse(response: BaseResponse) {
        var message: String?
        val success: Boolean
        if (response.isSuccess) {
            success = true
            message = getString(R.string.message_feedback_submitted)
            val type: String =
                when (feedbackType) {
                    FeedbackType.GENERAL_FEEDBACK -> "General feedback"
                    FeedbackType.UNPAID_SESSION -> "Unpaid sessions enquiry"
                    FeedbackType.UNHAPPY_REVIEW -> "Unhappy review feedback"
                }
            val feedbackSentBuilder =
                EventPropertiesBuilder()
            feedbackSentBuilder.putString("Feedback type", type)
            eventTracker.track("sent_feedback",
                feedbackSentBuilder.params)
        } else {
            success = false
            val errors = response.errors
            // Only the first error's message is shown; a null or empty list falls back to the
            // generic error text.
            message =
                if (errors != null && errors.isNotEmpty()) {
                    errors[0].errorMessage
                } else {
                    getString(R.string.generic_sorry_error)
                }
        }
        showInfoDialog(message!!, success)
    }

    /**
     * Hides the progress indicator before the dialog, so every caller ends the loading state.
     */
    override fun showInfoDialog(message: String, isSuccess: Boolean) {
        showProgress(false)
        UiUtils.showDialog(this, getString(R.string.info), message, isSuccess)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // Without the extra, the activity closes at once, before feedbackType is set, so no later
        // code can read it uninitialised.
        if (!intent.hasExtra(
                "param_feedback_type"
            )
        ) {
            finish()
            return
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        feedbackType = intent.getSerializableExtra(
            "param_feedback_type"
        ) as FeedbackType
        eventTracker = CompositeEventTracker.getInstance(this)
        // Records that the screen was opened, with no properties.
        eventTracker.track("account_submit_feedback", null)

        messageEditText = findViewById(R.id.feedback_message_edittext)
        messageDescription = findViewById(R.id.new_enquiry_description)

        val submitButton = findViewById<Button>(R.id.SubmitButton)
        // Only the unhappy-review kind replaces the description text; the other kinds keep the
        // layout's default.
        if (feedbackType == FeedbackType.UNHAPPY_REVIEW) {
            setTitle(getString(R.string.unhappy_feedback_title))
            messageDescription.text = getString(R.string.unhappy_feedback_description)
        } else {
            setTitle(getString(R.string.title_activity_feedback))
        }
        submitButton.setOnClickListener {  onSubmitClicked(it)}
        // Only warns at open time; submitting is still possible and is checked again.
        if (!ConnectionUtils.isConnected(this)) {
            val errorMessage = getString(R.string.internet_unavailable_error)
            showInfoDialog(errorMessage, false)
        }
    }

    /**
     * The up arrow closes this screen rather than navigating to a parent.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // Unsubscribing here drops any response that arrives after the screen is gone, so no
        // dialog is shown for it.
        if (feedbackSubscription != null) feedbackSubscription!!.unsubscribe()
        super.onDestroy()
    }

    companion object {

        private val tagName = SendFeedbackActivity::class.java.simpleName
        val TAG: String
            get() = tagName

        /**
         * Each factory puts a different FeedbackType under the key that onCreate requires, so
         * screens opened through them never finish early.
         */
        fun getIntentForGeneralFeedback(context: Context): Intent {
            val intent = Intent(context, SendFeedbackActivity::class.java)
            intent.putExtra("param_feedback_type", FeedbackType.GENERAL_FEEDBACK)
            return intent
        }

        fun getIntentForUnhappyReview(context: Context): Intent {
            val intent = Intent(context, SendFeedbackActivity::class.java)
            intent.putExtra("param_feedback_type", FeedbackType.UNHAPPY_REVIEW)
            return intent
        }

        fun getIntentForUnpaidSession(context: Context): Intent {
            val intent = Intent(context, SendFeedbackActivity::class.java)
            intent.putExtra("param_feedback_type", FeedbackType.UNPAID_SESSION)
            return intent
        }
    }
}
