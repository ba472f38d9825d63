package co.uk.zaltevel.android.dialogs

import android.text.Editable

/**
 * Forwards edited text to [CorporateCallMeBack.isValidName].
 */
internal class CallMeBackTextForwarder(private val corporateCallMeBack: CorporateCallMeBack) : (Editable) -> Boolean {

  /**
   * Returns the result of the check for the edited text.
   */
  override fun invoke(editable: Editable): Boolean {
    // Passes the edited text to the name check and returns that result unchanged.
    return corporateCallMeBack.isValidName(editable)
  }
}
