/*
 * Shows the screen after an account has been deleted. It fills the info text with the app name,
 * plays the expand_in animation on the tick icon, and routes the button to navigateTo(18) on the
 * activity-scoped PasswordResetViewModel. The event tracker is set in onActivityCreated and stays
 * null until then.
 */
package co.uk.zaltevel.android.passwordReset.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.passwordReset.PasswordResetViewModel
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker

class DeletedAccountSuccessFragment : Fragment() {

    private val viewModelDelegate = activityViewModels<PasswordResetViewModel>()

    /**
     * Because this is null before onActivityCreated, the ?. call in onCreateAccountClick skips
     * tracking until it is set.
     */
    private var tracker: CompositeEventTracker? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pwr_deleted_account_success, container, false)

        view.findViewById<TextView>(R.id.infoText)?.text = getString(
            R.string.pr_you_can_register_new_account,
            getString(R.string.app_name)
        )

        val bounceIn = AnimationUtils.loadAnimation(context, R.anim.expand_in)
        view.findViewById<ImageView>(R.id.tickIcon)?.startAnimation(bounceIn);

        // The button is looked up without ?., so the layout must contain nextButton.
        view.findViewById<Button>(R.id.nextButton).apply {
            setOnClickListener(::onCreateAccountClick)
            isActivated = true //show the button as active
        }

        return view
    }

    private fun onCreateAccountClick(view: View) {
        // The event is recorded before navigation.
        tracker?.track("pwr_create_account", null)
        viewModelDelegate.value.navigateTo(18)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Hides the support action bar instead of setting up a toolbar; the cast throws if the
        // host is not an AppCompatActivity.
        activity?.let { activity ->
            UiUtils.applyStatusBarColor(activity.window, activity, false)
            (activity as AppCompatActivity).supportActionBar?.hide()
            tracker = CompositeEventTracker.getInstance(activity)
        }
    }

}
