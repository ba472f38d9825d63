/*
 * Shows a screen saying the user's details need verifying, with the app name put into the header,
 * and offers two ways on through the shared PasswordResetViewModel. The next button clears the
 * stored reference and moves the flow to screen 3. The can't-remember link tracks the click and
 * goes to screen 16.
 */
package co.uk.zaltevel.android.passwordReset.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.passwordReset.PasswordResetViewModel
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker

class PasswordResetMoreInfoFragment : Fragment() {

    /**
     * Scoped to the activity, so the null written to reference here is seen by
     * PasswordResetInputVrmFragment.
     */
    private val viewModel by activityViewModels<PasswordResetViewModel>()

    private var analyticsTracker: CompositeEventTracker? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_pwr_more_info_required, container, false).also { root ->
        // Header text with the app name
        root.findViewById<TextView>(R.id.headerText)?.text =
            getString(R.string.pr_need_to_verify_details, getString(R.string.app_name))
        // Next button
        root.findViewById<View>(R.id.nextButton).also {
            it.isActivated = true // Always activated
            it.setOnClickListener { view -> onChangeVrmClicked(view) }
        }
        // "Can't remember your VRM" link
        root.findViewById<View>(R.id.deleteButton).setOnClickListener { view ->
            onCantRememberClicked(view)
        }
    }

    /**
     * Uses the dark toolbar and passes false to applyStatusBarColor, unlike the VRM input screen;
     * without an activity the tracker stays null and tracking is skipped.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity
        if (activity != null) {
            // Setup page title and toolbar
            activity.setTitle(R.string.pr_reset_password_title)
            UiUtils.applyStatusBarColor(activity.window, activity, false)
            UiUtils.setupToolbar(activity as AppCompatActivity, activity.findViewById<Toolbar>(R.id.dark_toolbar))
            // Analytics tracker
            analyticsTracker = CompositeEventTracker.getInstance(activity)
        }

    }

    /**
     * If the VRM input screen observes this null, its onVrmChanged keeps the field as it is
     * instead of refilling the old value, and its button shows as inactive.
     */
    private fun onChangeVrmClicked(view: View) {
        // Clears the previous reference value
        viewModel.setReference(null)
        // Navigates to the required screen
        viewModel.navigateTo(3)
    }

    private fun onCantRememberClicked(view: View) {
        // Tracks "Can't remember your VRM" link clicks
        analyticsTracker?.track("pwr_cant_remember_vrm", null)
        viewModel.navigateTo(16)
    }
}
