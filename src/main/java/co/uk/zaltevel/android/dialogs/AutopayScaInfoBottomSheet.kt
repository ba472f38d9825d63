/*
 * Shows a fixed bottom sheet, styled with the app's dialog theme, from a single layout. Its close
 * button is wired to a CloseDialogListener that holds this fragment, and the sheet takes no
 * arguments and keeps no state.
 */
package co.uk.zaltevel.android.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.uk.zaltevel.android.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AutopayScaInfoBottomSheet : BottomSheetDialogFragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        // Passing false leaves attaching the view to the fragment, which places the returned view
        // in its dialog itself.
        val view =
            inflater.inflate(R.layout.item_autopay_sca_info_bottomsheet, container, false)
        view.findViewById<TextView>(R.id.close_button).setOnClickListener(CloseDialogListener(this))

        return view
    }
}
