/*
 * Confirmation screen shown after an account is deleted. It plays an expand animation on the tick
 * icon. The finish button and the system back action both send the user to the splash screen. That
 * navigation starts the splash activity in a fresh task and finishes the host activity, so no
 * earlier screen stays reachable.
 */
package co.uk.zaltevel.android.deleteAccount.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.SplashScreenActivity
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker

class DeleteAccountSuccessFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_delete_account_success, container, false).apply {
            AnimationUtils.loadAnimation(this@DeleteAccountSuccessFragment.context, R.anim.expand_in).let { animation ->
                findViewById<ImageView>(R.id.tick_icon).startAnimation(animation)
            }

            findViewById<Button>(R.id.finish_button).setOnClickListener {
                // The finish event is tracked before navigating, while the fragment still has a
                // context for requireContext.
                CompositeEventTracker.getInstance(requireContext())
                    .track("delete_account_finish", null)
                navigateToSplash()
            }
        }

    /**
     * Status bar and action bar changes need the host activity, so they run once it has been
     * created.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let { activity ->
            UiUtils.applyStatusBarColor(activity.window, activity, false)
            (activity as AppCompatActivity).supportActionBar?.hide()
            // Bound to this fragment's lifecycle, so back presses are intercepted only while the
            // fragment is started, and the callback is removed when the fragment is destroyed.
            activity.onBackPressedDispatcher.addCallback(this) {
                navigateToSplash()
            }
        }
    }

    private fun navigateToSplash() {
        activity?.let { activity ->
            Intent(activity, SplashScreenActivity::class.java).apply {
                // Add flags to clear the back stack.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }.also { splashIntent ->
                activity.startActivity(splashIntent)
                // Finishing the current activity right after the start means the deletion flow is
                // not left behind the splash screen.
                activity.finish()
            }
        }
    }
}
