/*
 * Shows the confirmation after a paid-twice refund is submitted, reading the email, sessions,
 * files and reference from the activity-scoped SubtitleFormatter view model that the submit screen
 * filled. Observers are attached to the view lifecycle in onViewCreated, so each view shows
 * whatever the view model currently holds. Pressing back and tapping help both finish the
 * activity. Help then also starts MainActivity with its help intent.
 */
package co.uk.zaltevel.android.refunds.paidTwice.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import responses.EmailState
import co.uk.zaltevel.android.MainActivity
import co.uk.zaltevel.android.R
import ctt.uk.co.api.zaltevel.rest.models.data.Session
import databinding.FragmentPaidTwiceSubmitSuccessBinding
import viewmodel.SubtitleFormatter
import models.RefundFile
import models.RefundReference

class PaidTwiceSubmitSuccessFragment : Fragment() {


    /**
     * Inflated once in onCreate and never cleared, so onCreateView returns this same root for the
     * fragment's whole lifetime.
     */
    private var binding: FragmentPaidTwiceSubmitSuccessBinding? = null

    private val viewModel: SubtitleFormatter by activityViewModels()

    private fun getBinding(): FragmentPaidTwiceSubmitSuccessBinding = binding!!

    private fun getViewModel(): SubtitleFormatter = viewModel


    /**
     * The list and its label are hidden for null or empty input; otherwise the quoted names are
     * joined with ", ".
     */
    private fun showFiles(files: List<RefundFile>?) {
        val hasFiles = !files.isNullOrEmpty()
        getBinding().files.visibility = if (hasFiles) View.VISIBLE else View.GONE
        getBinding().filesProvided.visibility = if (hasFiles) View.VISIBLE else View.GONE
        if (hasFiles) files?.let { f ->
            getBinding().files.text = f.joinToString(transform = SuccessFileNameFormatter)
        }
    }

    /**
     * The email is passed as the format argument of the submitted-info string resource.
     */
    private fun showSubmittedEmail(emailState: EmailState) {
        getBinding().submittedInfo.text = getString(R.string.refund_centre_submitted_info, emailState.email)
    }

    private fun showSession(session: Session?) {
        getBinding().sessionCard.visibility = if (session != null) View.VISIBLE else View.GONE
        getBinding().sessionHeader.visibility =
            if (session != null) View.VISIBLE else View.GONE
        session?.let {
            getBinding().sessionCard.setSession(it, true)
        }
    }

    /**
     * The card is hidden for a null session and only filled for a non-null one.
     */
    private fun showAdditionalSession(session: Session?) {
        getBinding().additionalSessionCard.visibility = if (session != null) View.VISIBLE else View.GONE
        session?.let {
            getBinding().additionalSessionCard.setSession(it, true)
        }
    }

    private fun showReference(reference: RefundReference) {
        getBinding().reference.text = reference.value
    }

    /**
     * The current activity is finished first; the help screen is started only if the fragment
     * still has a context.
     */
    private fun onHelpClicked(view: View) {
        getActivity()?.finish()

        context?.let {
            val intent = MainActivity.createIntentForShowingHelp(it)
            startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentPaidTwiceSubmitSuccessBinding.inflate(layoutInflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return getBinding().root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back press closes the whole refund flow
        (activity as ComponentActivity?)?.onBackPressedDispatcher?.addCallback(this.viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        })
        getViewModel().files().observe(
            this.viewLifecycleOwner,
            Observer<List<RefundFile>?> { fileDetails: List<RefundFile>? ->
                showFiles(fileDetails)
            })
        getViewModel().emailState().observe(
            viewLifecycleOwner,
            Observer<EmailState> { emailState: EmailState -> showSubmittedEmail(emailState) })
        getViewModel().refundableSession().observe(viewLifecycleOwner, Observer<Session?> { session: Session? ->
            showSession(
                session
            )
        })
        getViewModel().additionalSession().observe(viewLifecycleOwner, Observer<Session?> { session: Session? ->
            showAdditionalSession(
                session
            )
        })
        // Shows the reference's value as plain text whenever the view model publishes a
        // RefundReference.
        getViewModel().reference().observe(viewLifecycleOwner, Observer<RefundReference> { reference: RefundReference ->
            showReference(
                reference
            )
        })
        getBinding().helpButton.setOnClickListener { view: View -> onHelpClicked(view) }
    }

    /**
     * Uses the same double-quote wrapping as the submit screen's file formatter.
     */
    private object SuccessFileNameFormatter : Function1<RefundFile, CharSequence> {
        override fun invoke(file: RefundFile): CharSequence {
            return StringBuilder()
                .append("\"")
                .append(file.name)
                .append("\"")
                .toString()
        }
    }
}
