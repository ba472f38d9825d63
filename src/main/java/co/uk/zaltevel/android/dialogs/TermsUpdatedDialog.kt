/*
 * Builds a popup about updated terms. The intro title and message are formatted with the app name,
 * and the terms and privacy cards each get a listener built with the same heading string. An OK
 * button uses DismissOnClickListener.INSTANCE, and everything is set on a PopupDialogBuilder and
 * applied with configure from init.
 */
package co.uk.zaltevel.android.dialogs

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import co.uk.zaltevel.android.R

class TermsUpdatedDialog(context: Context) : PopupDialog(context) {

  companion object {

    const val DEFAULT_VALUE = 0
  }

  init {

    val dialogView = View.inflate(context, R.layout.dialog_terms_updated, null)

    // Both card listeners get this updated-terms heading, not the dialog title set on the builder
    // below.
    val termsTitle: String = context.getString(R.string.terms_of_service_updated)

    dialogView.findViewById<TextView>(R.id.termsIntroTitle)
        .text = context.getString(R.string.terms_intro_title, context.getString(R.string.app_name))

    dialogView.findViewById<TextView>(R.id.termsIntroMessage)
        .text = context.getString(R.string.terms_intro_message, context.getString(R.string.app_name))

    dialogView.findViewById<CardView>(R.id.termsIntro)
        .setOnClickListener(OpenTermsWebPageOnClickAltListener(context, termsTitle))

    dialogView.findViewById<CardView>(R.id.privacyIntro)
        .setOnClickListener(OpenTermsWebPageOnClickListener(context, termsTitle))

    val builder = PopupDialog.PopupDialogBuilder(context)
    builder.title = context.getString(R.string.terms_updated_dialog_title)
    builder.customView = dialogView
    builder.dismissOnButtonClick = false
    builder.cancelable = false
    builder.cancelable = true
    builder.canceledOnTouchOutside = true
    builder.setPositiveButton(R.string.ok, DismissOnClickListener.INSTANCE)
    configure(builder)
  }
}
