/*
 * Builds a spinner popup with the spinner theme from a layout. It shows the given status message,
 * or hides the message's text view when message is null, then applies the result through
 * configure.
 */
package co.uk.zaltevel.android.dialogs

import android.content.Context
import android.view.View
import android.widget.TextView
import co.uk.zaltevel.android.R

class SpinnerDialog(
  context: Context,
  message: String?
) : PopupDialog(context, R.style.AppTheme_SpinnerPopupDialog) {

  init {
    val dialogView = layoutInflater.inflate(R.layout.dialog_spinner, null)
    val statusMessageTextView: TextView = dialogView.findViewById(R.id.progress_status_message)
    if (message == null) {
      statusMessageTextView.visibility = View.GONE
    } else {
      statusMessageTextView.text = message
    }

    val builder = PopupDialog.PopupDialogBuilder(context)
    builder.title = ""
    builder.customView = dialogView
    configure(builder)
  }
}
