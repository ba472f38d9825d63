/*
 * Shows the screen saying the account cannot be deleted. It hides the activity's toolbar, applies
 * the status bar colour, and wires a close button. System back finishes the whole activity instead
 * of popping back to the previous destination.
 */
package co.uk.zaltevel.android.deleteAccount.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.addCallback
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.UiUtils

class CannotDeleteAccountFragment : Fragment() {
    private lateinit var closeButton: Button

    override
    fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_cannot_delete_account, container, false)

        closeButton = view.findViewById(R.id.close_button)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtils.applyStatusBarColor(requireActivity().window, requireContext(), false)

        // Hiding the shared toolbar also removes its up button, so the close button and system
        // back are the exits from this screen.
        requireActivity().findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE

        // The listener receives this fragment, so it acts through the fragment rather than the
        // view.
        closeButton.setOnClickListener(CannotDeleteAccountClickListener(this))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle, so back only finishes the activity
        // while this screen is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            activity?.finish()
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
