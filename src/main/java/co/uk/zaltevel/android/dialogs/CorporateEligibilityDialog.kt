/*
 * Shows a bottom sheet about corporate eligibility, either for one named company or for several,
 * as a first notice or as a reminder, and records how it was closed. The secondary constructor
 * packs its inputs into the arguments bundle, and the getters read that bundle again each time, so
 * the values survive when the system recreates the fragment through the no-arg constructor.
 * onCreateView chooses the texts and logs a "shown" event. The two buttons store which of them
 * closed the sheet, and onDismiss logs that choice and writes the closed flag and the nag date to
 * shared preferences.
 */
package co.uk.zaltevel.android.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class CorporateEligibilityDialog() : BottomSheetDialogFragment() {

    constructor(companyName: String?, isReminder: Boolean, nagDate: String) : this() {
        arguments = bundleOf("companyName" to companyName, "isReminder" to isReminder, "nagDate" to nagDate)
    }

    private val companyName: String? get() = requireArguments().getString("companyName")
    private val isReminder: Boolean get() = requireArguments().getBoolean("isReminder")
    /**
     * A missing nagDate becomes an empty string, and that empty string is what onDismiss stores.
     */
    private val nagDate: String get() = requireArguments().getString("nagDate").orEmpty()

    private lateinit var eligibilityTitle: TextView
    private lateinit var eventTracker: CompositeEventTracker
    /**
     * This stays empty until a button is tapped, and onDismiss treats empty as an ordinary
     * dismissal.
     */
    private var closeAction: String = ""
    private lateinit var eligibilityMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        eventTracker = CompositeEventTracker.getInstance(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_corporate_eligibility, container, false)
        eligibilityMessage = layout.findViewById(R.id.corporate_eligibility_message)
        eligibilityTitle = layout.findViewById(R.id.corporate_eligibility_title)


        dialog?.setOnShowListener(ExpandSheetOnShowListener2.INSTANCE)
        // A null companyName selects the texts for several companies. The title is set only for
        // reminders; otherwise the layout's own title stays.
        if(companyName != null){
            if (isReminder) {
                eligibilityTitle.text = getString(R.string.corporate_eligibility_reminder_title)
                eligibilityMessage.text = getString(R.string.corporate_eligibility_reminder_message, companyName)
            } else {
                eligibilityMessage.text = getString(R.string.corporate_eligibility_message, companyName)
            }
        }
        else{
            if (isReminder) {
                eligibilityTitle.text = getString(R.string.corporate_eligibility_reminder_title)
                eligibilityMessage.text = getString(R.string.corporate_eligibility_reminder_multiple_message)
            } else {
                eligibilityMessage.text = getString(R.string.corporate_eligibility_multiple_message)
            }
        }


        layout.findViewById<TextView>(R.id.close_button).setOnClickListener {
            closeAction = "corp_eligibility_closed_close"

            dialog?.dismiss()
        }

        layout.findViewById<Button>(R.id.got_it).setOnClickListener {
            closeAction = "corp_eligibility_closed_got_it"
            dialog?.dismiss()
        }

        if (isReminder) {
            eventTracker.track("corp_eligibility_reminder_shown", null)
        } else {
            eventTracker.track("corp_eligibility_shown", null)
        }

        return layout
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        val context = activity?.applicationContext
        // record in the settings that the dialog has been closed
        val pkg = context!!.packageName
        // Writes to the preferences file named after the app package with a _preferences suffix.
        val preferences =
            context.getSharedPreferences("${pkg}_preferences", Context.MODE_PRIVATE)

        val editPrefs = preferences.edit()

        // Closing through the close or got-it button logs that button's event name. Any other
        // dismissal, with closeAction still empty, logs "Dismissed".
        when (closeAction) {
            "corp_eligibility_closed_close" -> eventTracker.track(closeAction, null)
            "corp_eligibility_closed_got_it" -> eventTracker.track(closeAction, null)
            else -> eventTracker.track("Dismissed", null)
        }

        // Both keys are written on every dismissal, whatever the path. commit writes them
        // synchronously before onDismiss returns.
        editPrefs.putBoolean("CorporateEligibilityClosed", true)
        editPrefs.putString("CorpEligiblityNagDate", nagDate)
        editPrefs.commit()
    }

    companion object {
        /**
         * This is the same style that onCreate passes to setStyle.
         */
        const val DEFAULT_STYLE = STYLE_NORMAL
    }
}
