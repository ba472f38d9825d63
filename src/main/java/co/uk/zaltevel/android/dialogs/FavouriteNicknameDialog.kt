/*
 * Builds a popup dialog that asks for a nickname for a favourite, capped at 20 characters. The
 * save button trims the input and checks it with InputValidator. On an error the message is shown
 * on the field's layout and the dialog stays open; otherwise the nickname is emitted on
 * successListener, the keyboard is hidden and the dialog is dismissed.
 */
package co.uk.zaltevel.android.dialogs

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.InputValidator
import co.uk.zaltevel.android.utils.UiUtils
import com.google.android.material.textfield.TextInputLayout
import rx.subjects.PublishSubject

class FavouriteNicknameDialog(context: Context) : PopupDialog(context) {

    private val validationUtils = InputValidator()

    /**
     * Callers subscribe here to receive the saved nickname; as a PublishSubject it only delivers
     * to subscribers present when the value is emitted.
     */
    val successListener: PublishSubject<String> = PublishSubject.create()

    init {

        val view = View.inflate(context, R.layout.dialog_favourite_nickname, null)
        val editText = view.findViewById<EditText>(R.id.favourite_nickname_edit)

        // The filter stops typing beyond 20 characters, the same limit quoted in the TOO_LONG
        // message.
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))

        PopupDialogBuilder(context).apply {
            title = context.getString(R.string.save_as_fav)
            customView = view
            // Turned off so a validation error leaves the dialog open; the positive handler
            // dismisses it itself on success.
            dismissOnButtonClick = false
            cancelable = true
            canceledOnTouchOutside = true
            negativeText = context.getString(R.string.cancel)
            negativeListener = HideKeyboardOnClickListener(context, editText)
            setPositiveButton(R.string.save) { dialog, _ ->
                val editTextLayout =
                    view.findViewById<TextInputLayout>(R.id.favourite_nickname_edit_layout)
                val nickname =
                    editText.text.toString().trim { it <= ' ' }
                // Any result other than the three listed errors counts as valid and leaves error
                // null.
                val error = when(validationUtils.validateText(nickname)) {
                    InputValidator.TextError.TOO_SHORT -> {
                        context.getString(R.string.favourite_nickname_required)
                    }
                    InputValidator.TextError.TOO_LONG -> {
                        context.getString(R.string.favourite_nickname_too_long, 20)
                    }
                    InputValidator.TextError.INVALID_CHAR -> {
                        context.getString(R.string.favourite_nickname_invalid_symbols)
                    }
                    else -> { null }
                }

                if (error != null) {
                    editTextLayout.error = error
                } else {
                    // The nickname is emitted before the dialog is dismissed, so subscribers
                    // receive it while the dialog is still showing.
                    successListener.onNext(nickname)
                    UiUtils.hideKeyboardFromView(context, editText)
                    dialog.dismiss()
                }
            }
        }.also {
            configure(it)
        }
    }
}
