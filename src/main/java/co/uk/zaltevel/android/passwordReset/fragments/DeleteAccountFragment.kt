/*
 * Shows a confirmation step whose checkbox must be ticked before the reset flow moves on, and
 * shares PasswordResetViewModel with the other fragments of the host activity. onCreateView wires
 * the checkbox, next and cancel handlers. onNextClick does one of three things: it shows the
 * checkbox error, navigates straight on when an SMS code is already held, or sends an SMS
 * SessionCheckRequest. The request reports to handleResponse or handleError on the main thread,
 * and both stop the button spinner first. The single subscription field is unsubscribed before
 * each new request and again in onDestroyView.
 */
package co.uk.zaltevel.android.passwordReset.fragments

import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import co.uk.zaltevel.android.PaymentDefaults
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.passwordReset.PasswordResetViewModel
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.widgets.TextViewLoader
import rx.Subscription
import app.account.request.SessionCheckRequest
import api.model.response.ChallengeResponse
import app.api.manager.request.FeedRequest

class DeleteAccountFragment : Fragment() {
    /**
     * activityViewModels gives a lazy, activity-scoped instance, so smsCode and contact are shared
     * with the other fragments; it may only be read once the fragment is attached.
     */
    private val viewModelDelegate = activityViewModels<PasswordResetViewModel>()
    private val viewModel get() = viewModelDelegate.value

    private lateinit var nextButton: Button
    private lateinit var deleteAccountCheckBox: CheckBox
    /**
     * Holds the only tracked request and stays null until the first request is sent.
     */
    private var subscription: Subscription? = null
    private lateinit var checkBoxErrorTextView: TextView
    /**
     * Put into loading state in onNextClick and taken out of it by whichever result handler runs.
     */
    private lateinit var nextButtonProgressSpinner: TextViewLoader<Button>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pwr_delete_account, container, false)

        view.findViewById<TextView>(R.id.infoText)?.text = getString(
            R.string.pr_delete_account_process,
            getString(R.string.app_name)
        )

        nextButton = view.findViewById(R.id.nextButton)
        nextButtonProgressSpinner = TextViewLoader(nextButton)
        checkBoxErrorTextView = view.findViewById(R.id.checkboxError)
        deleteAccountCheckBox = view.findViewById(R.id.confirmDeleteCheckbox)
        deleteAccountCheckBox.setOnCheckedChangeListener(::onCheckedChanged)
        nextButton.setOnClickListener(::onNextClick)
        view.findViewById<View>(R.id.cancelButton)?.setOnClickListener(BackPressListener(this))

        return view
    }

    /**
     * The activated state follows the checkbox so the button only looks enabled when ticked;
     * unticking leaves any shown error as it is.
     */
    private fun onCheckedChanged(view: CompoundButton, checked: Boolean) {
        nextButton.isActivated = checked

        if (checked) {
            checkBoxErrorTextView.visibility = View.GONE
        }
    }

    private fun onNextClick(view: View) {
        // Clicks still arrive while the box is unticked, so the error text is shown here instead
        // of sending anything.
        if (deleteAccountCheckBox.isChecked.not()) {
            checkBoxErrorTextView.visibility = View.VISIBLE
        } else if (viewModel.smsCode.value != null) {
            viewModel.navigateTo(6)
        } else {
            // The reference and email code are cleared before a new SMS challenge is requested.
            viewModel.setReference(null)
            viewModel.setEmailCode(null)

            val smsRequest = SessionCheckRequest().apply {
                setIdentifier(viewModel.contact.value)
                setCountryCode(PaymentDefaults.helper.defaultCount.toString())
                setHash("\n\n\n${getString(R.string.sms_hash_string)}")
                setTransport("sms")
                setCheckSessions(true)
            }

            nextButtonProgressSpinner.startLoading()

            // The old subscription is unsubscribed before the field is overwritten. Otherwise it
            // could no longer be reached from onDestroyView.
            subscription?.unsubscribe()

            // subscribeOn runs the request on the io scheduler, and observeOn delivers results on
            // the main thread so the handlers can touch views.
            subscription = FeedRequest(context, smsRequest)
                .observable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(::handleResponse, ::handleError)
        }
    }

    private fun handleResponse(response: ChallengeResponse) {
        nextButtonProgressSpinner.stopLoading()

        // On success the token is stored as the SMS code and attempts are reset before navigating,
        // and saveParcelable runs last so it sees these values.
        if (response.isSuccess) {
            viewModel.apply {
                setSmsCode(response.userToken)
                setAttempts(null)
                navigateTo(6)
                saveParcelable()
            }
        } else {
            // With no error list, showMessageOrToast receives a null message and false.
            if (response.errors.isNullOrEmpty()) {
                UiUtils.showMessageOrToast(activity, null, false)
            } else {
                // A null count is treated as 0. For example, 2 remaining gives false, while 0 or
                // null gives true.
                val wasLastAttempt = (response.remainingAttempts ?: 0) <= 0
                UiUtils.showMessageOrToast(
                    activity,
                    response.errors?.firstOrNull()?.errorMessage,
                    wasLastAttempt
                )
            }
        }
    }

    private fun handleError(t: Throwable) {
        nextButtonProgressSpinner.stopLoading()
        UiUtils.showThrowableMessage(activity, t, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends a pending request so its handlers are not left attached once the view is
        // destroyed.
        subscription?.unsubscribe()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Skipped when no activity is attached; the cast throws if the host is not an
        // AppCompatActivity.
        activity?.let { activity ->
            activity.setTitle(R.string.pr_delete_account_title)
            UiUtils.applyStatusBarColor(activity.window, activity, false)
            UiUtils.setupToolbar(activity as AppCompatActivity, activity.findViewById<Toolbar>(R.id.dark_toolbar))
        }
    }

    companion object {
        const val DEFAULT_CODE: Int = 0
    }

}
