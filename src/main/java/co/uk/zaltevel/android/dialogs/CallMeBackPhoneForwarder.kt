package co.uk.zaltevel.android.dialogs

import android.text.Editable

/**
 * Forwards edited text to [CorporateCallMeBack.isValidName].
 */
internal class CallMeBackPhoneForwarder(private val corporateCallMeBack: CorporateCallMeBack) : (Editable) -> Boolean {

  /**
   * Returns the result of the check for the edited text.
   */
  override fun invoke(editable: Editable): Boolean {
    // This also runs the name check, not a separate phone check.
    return corporateCallMeBack.isValidName(editable)
  }
}
