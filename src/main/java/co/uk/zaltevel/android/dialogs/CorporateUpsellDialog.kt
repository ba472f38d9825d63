/*
 * Bottom sheet that promotes corporate accounts with three actions: open a how-it-works link,
 * share that link, or request a call back. The view and share actions both read the link from the
 * same remote-config key. Each action is tracked through the event tracker assigned in
 * onCreateView. The call-back action opens CorporateCallMeBack. This sheet listens on the
 * activity's fragment manager for a call_back_success result, then tracks it, shows its message in
 * a snackbar and closes.
 */
package co.uk.zaltevel.android.dialogs

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.Snackbar

class CorporateUpsellDialog : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView; every click and result handler uses it, so none of them may run
     * before the view exists.
     */
    private lateinit var eventTracker: CompositeEventTracker
    private val remoteConfig = RemoteConfig.getInstance()

    companion object {
        // Has the same value, 0, as DialogFragment.STYLE_NORMAL, which this name shadows inside
        // the class.
        const val STYLE_NORMAL = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Use a style to customize the dialog.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_corporate_upsell_dialog, container, false).apply {
            eventTracker = CompositeEventTracker.getInstance(this@CorporateUpsellDialog.context)

            findViewById<TextView>(R.id.corporate_eligibility_message).text =
                getString(R.string.corporate_upsell_message, getString(R.string.app_name))

            findViewById<TextView>(R.id.share_button_message).text =
                getString(R.string.corporate_upsell_share_message, getString(R.string.app_name))

            dialog?.setOnShowListener(ExpandSheetOnShowListener2.INSTANCE)

            findViewById<TextView>(R.id.close_button).setOnClickListener(DialogCloseListener(this@CorporateUpsellDialog))

            findViewById<ConstraintLayout>(R.id.how_button).setOnClickListener {
                onHowClicked(it)
            }

            findViewById<ConstraintLayout>(R.id.share_button).setOnClickListener {
                onShareClicked(it)
            }

            findViewById<ConstraintLayout>(R.id.call_back_button).setOnClickListener {
                onCallBackClicked(it)
            }

            // Registered on the activity's fragment manager and bound to this view's lifecycle. A
            // result is therefore delivered only while the view is started, and the registration
            // is dropped when the view is destroyed.
            activity?.supportFragmentManager?.let { fragmentManager ->
                fragmentManager.setFragmentResultListener(
                    "call_back_success",
                    viewLifecycleOwner
                ) { requestKey, bundle ->
                    onCallBackResult(requestKey, bundle)
                }
            }
        }

    private fun onHowClicked(view: View) {
        eventTracker.track("corp_upsell_how", null)
        // Opens the remote-config URL in whichever app handles ACTION_VIEW for it.
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse(remoteConfig.getString("corporate_upsell_how_it_works_url"))
        ).run {
            startActivity(this)
        }
    }

    private fun onShareClicked(view: View) {
        eventTracker.track("corp_upsell_share", null)
        // Shares the same URL as plain text through a chooser, so the user picks the target app
        // each time, even when a default exists.
        Intent().also { intent ->
            intent.action = Intent.ACTION_SEND
            intent.putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.corporate_upsell_banner_message, getString(R.string.app_name))
            )
            intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.corporate_upsell_title))
            intent.putExtra(
                Intent.EXTRA_TEXT,
                remoteConfig.getString("corporate_upsell_how_it_works_url")
            )
            intent.type = "text/plain"

            startActivity(Intent.createChooser(intent, getString(R.string.corporate_upsell_share_sheet_title)))
        }
    }

    private fun onCallBackClicked(view: View) {
        eventTracker.track("corp_upsell_call", null)
        // showNow commits the transaction immediately rather than scheduling it, so the call-back
        // sheet is added before this handler returns.
        CorporateCallMeBack().also {
            it.showNow(parentFragmentManager, CorporateCallMeBack::class.java.simpleName)
        }
    }

    private fun onCallBackResult(requestKey: String, bundle: Bundle) {
        // A missing flag reads as false, so a result without call_back_success_state is tracked as
        // an error.
        if (bundle.getBoolean("call_back_success_state")) {
            eventTracker.track("corp_upsell_call_complete", null)
        } else {
            eventTracker.track("corp_upsell_call_error", null)
        }

        // Show the result message in a snackbar
        val anchorView = activity?.findViewById<View>(R.id.swipe_container)
            ?: activity?.findViewById<View>(R.id.swipe_refresh)
        UiUtils.showSnackbar(
            anchorView,
            bundle.getString("call_back_success_message"),
            Snackbar.LENGTH_LONG,
            null
        )

        // Close the upsell dialog
        dialog?.dismiss()
    }
}
