/*
 * Shows a title and a message, passed in the fragment arguments, in a bottom sheet. Its close
 * button is wired to a FragmentDismissListener for this fragment, and it tries to open the sheet
 * fully expanded as soon as the view is made.
 */
package co.uk.zaltevel.android.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import co.uk.zaltevel.android.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class TitledMessageBottomSheet() : BottomSheetDialogFragment() {

  constructor(title: String, message: String) : this() {
    arguments = bundleOf("title" to title, "message" to message)
  }

  /**
   * The title and message are re-read from the arguments each time, so they survive recreation. A
   * missing key yields an empty string, and a fragment built without arguments throws on access.
   */
  private val title: String get() = requireArguments().getString("title").orEmpty()
  private val message: String get() = requireArguments().getString("message").orEmpty()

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

    val view = inflater.inflate(R.layout.item_bottom_dialog_message, container)

    view.findViewById<TextView>(R.id.title).text = title
    view.findViewById<TextView>(R.id.message).text = message
    view.findViewById<TextView>(R.id.close_button).setOnClickListener(FragmentDismissListener(this))

    //State expanded
    (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)?.let {
      BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
    }

    return view
  }
}
