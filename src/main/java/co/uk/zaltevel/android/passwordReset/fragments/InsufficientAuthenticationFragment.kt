/*
 * Shows a single-button screen whose click moves the shared PasswordResetViewModel on with
 * navigateTo(16). onCreateView wires the button, and onActivityCreated sets the title, status bar
 * color and dark toolbar on the host activity.
 */
package co.uk.zaltevel.android.passwordReset.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.passwordReset.PasswordResetViewModel
import co.uk.zaltevel.android.utils.UiUtils

class InsufficientAuthenticationFragment : Fragment() {

    private val viewModelDelegate = activityViewModels<PasswordResetViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pwr_insufficient_authentication, container, false)

        // The lookup has no ?., so a layout without nextButton would throw here.
        view.findViewById<View>(R.id.nextButton).apply {
            isActivated = true //show the button as active
            setOnClickListener(::onContinueClick)
        }

        return view
    }

    private fun onContinueClick(view: View) {
        viewModelDelegate.value.navigateTo(16)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Nothing is applied while no activity is attached; the cast on 258 throws if the host is
        // not an AppCompatActivity.
        activity?.let { activity ->
            activity.setTitle(R.string.pr_reset_password_title)
            UiUtils.applyStatusBarColor(activity.window, activity, false)
            UiUtils.setupToolbar(activity as AppCompatActivity, activity.findViewById<Toolbar>(R.id.dark_toolbar))
        }
    }
}
