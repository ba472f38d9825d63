/*
 * Accepts a password only if it is 8 to 15 characters long and contains none of the punctuation in
 * the regex class. Null gives false.
 */
package co.uk.zaltevel.android.dialogs

import android.text.Editable

internal class PasswordValidator(private val corporateCallMeBack: CorporateCallMeBack?) : (Editable?) -> Boolean {

  override fun invoke(editable: Editable?): Boolean {
    var valid = false
    if (editable != null) {
      val password = editable.toString()
      valid = !"[-!$%^&*()_+|~=`{}\\[\\]:\";'<>?,.\\/]".toRegex().containsMatchIn(password)
      // For example, a clean 7-character string is rejected here, and so is a 16-character one.
      if (password.length < 8) {
        valid = false
      } else if (password.length > 15) {
        valid = false
      }
    }
    return valid
  }
}
