/*
 * Each tap on the add button reads the typed registration, strips its spaces and upper-cases it.
 * An empty result only sets an error on the input layout. Any other value becomes a new vehicle,
 * which goes to vehicleSubject before the sheet is dismissed. When the dialog shows, the sheet is
 * forced fully expanded, and only then is the cancel button wired, because its listener is built
 * from the sheet view.
 */
package co.uk.zaltevel.android.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.Keep
import app.account.model.Vehicle
import co.uk.zaltevel.android.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputLayout
import rx.subjects.PublishSubject
import java.util.Locale

/**
 * Bottom sheet asking for a new vehicle's registration and an optional nickname. Saving emits the
 * vehicle on vehicleSubject and closes the sheet; posting it is left to the subscriber.
 */
class AddVehicleBottomDialog : BottomSheetDialogFragment() {

    /**
     * A PublishSubject passes on only what is emitted after subscription, so callers must
     * subscribe before the user can press add.
     */
    val vehicleSubject: PublishSubject<Vehicle> = PublishSubject.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.add_vehicle_bottom_dialog, container, false)
        val vrmLayout = view.findViewById<TextInputLayout>(R.id.vrm_input_layout)
        val vrmEdit = view.findViewById<EditText>(R.id.vrm_input_edit)
        val nicknameEdit = view.findViewById<EditText>(R.id.nickname_input_edit)
        view.findViewById<View>(R.id.add_vehicle_button).setOnClickListener {
            // Only space characters are removed, so " ab12 cde" becomes "AB12CDE". Locale.UK keeps
            // the upper-casing the same whatever the device locale is.
            val vrm = vrmEdit.text.toString().replace(" ", "").uppercase(Locale.UK)
            if (vrm.isEmpty()) {
                vrmLayout.error = getString(R.string.add_vehicle_vrm_required)
            } else {
                val vehicle = Vehicle()
                vehicle.vrm = vrm
                // A nickname that is blank after trimming is stored as null, never as an empty
                // string.
                vehicle.nickname = nicknameEdit.text.toString().trim().ifEmpty { null }
                // Every vehicle added from this sheet gets the country code "GB".
                vehicle.countryCode = "GB"
                vehicleSubject.onNext(vehicle)
                dismiss()
            }
        }
        val cancelButton = view.findViewById<View>(R.id.cancelButton)
        // If dialog is null no listener is registered, and the cancel button then has no click
        // listener.
        dialog?.setOnShowListener { shown ->
            val sheet = (shown as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
            if (sheet != null) {
                BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
                // The listener is handed the sheet view, which exists only once the dialog has
                // shown.
                cancelButton.setOnClickListener(CollapseBottomSheetClickListener(sheet))
            }
        }
        return view
    }

    @Keep
    companion object {
        val logTag: String = AddVehicleBottomDialog::class.java.simpleName
    }
}
