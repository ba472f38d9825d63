package co.uk.zaltevel.android.dialogs

import android.text.Editable

/**
 * Forwards edited text to [CorporateCallMeBack.isValidName].
 */
internal class CallMeBackNameForwarder(private val corporateCallMeBack: CorporateCallMeBack) : (Editable) -> Boolean {

  /**
   * Returns the result of the check for the edited text.
   */
  override fun invoke(editable: Editable): Boolean {
    // Forwards the text unchanged and returns the name check's result.
    return corporateCallMeBack.isValidName(editable)
  }
}
