package co.uk.zaltevel.android.dialogs

import android.text.Editable
import android.text.TextUtils
import android.util.Patterns

/**
 * Accepts text only when it is non-null, non-empty and fully matches Android's
 * Patterns.EMAIL_ADDRESS. Null or empty input gives false.
 */
internal class EmailValidator(private val corporateCallMeBack: CorporateCallMeBack?) : (Editable?) -> Boolean {
  override fun invoke(editable: Editable?): Boolean {
    var valid = false
    if (editable != null) {
      val email = editable.toString()
      valid = !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    return valid
  }
}
