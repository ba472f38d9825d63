/*
 * Shows a confirmation screen after a password reset. On activity creation it hides the action bar
 * and sets the status bar colour. On view creation it plays an expand-in animation on the tick
 * icon and wires the next button. Tapping next hands control back to the activity-scoped
 * PasswordResetViewModel, which is this fragment's only link to the rest of the flow.
 */
package co.uk.zaltevel.android.passwordReset.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.passwordReset.PasswordResetViewModel
import co.uk.zaltevel.android.utils.UiUtils

class PasswordResetSuccessFragment : Fragment() {

    /**
     * Scoped to the host activity, so this is the same instance that the other reset fragments of
     * that activity use.
     */
    private val viewModel: PasswordResetViewModel by activityViewModels()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            UiUtils.applyStatusBarColor(it.window, it, false)
            (it as AppCompatActivity).supportActionBar?.hide()
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_pwr_reset_success, container, false)

        val expandInAnimation = AnimationUtils.loadAnimation(context, R.anim.expand_in)

        // The safe call means a layout without a tickIcon just skips the animation.
        view.findViewById<ImageView>(R.id.tickIcon)?.startAnimation(expandInAnimation)

        view.findViewById<Button>(R.id.nextButton).apply {
            // Activated from the start: this screen has no input to validate before continuing.
            isActivated = true
            setOnClickListener { onContinueClicked(it) }
        }

        return view
    }

    private fun onContinueClicked(view: View) {
        viewModel.navigateTo(10)
    }
}
