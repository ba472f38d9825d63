package co.uk.zaltevel.android

import android.text.Editable
import co.uk.zaltevel.android.utils.TextInputLayoutValidationUtils

/**
 * Lets validateMobile be passed wherever an (Editable?) -> String? function is expected.
 */
internal object MobileValidator : (Editable?) -> String? {
    override fun invoke(source: Editable?): String? {
        return TextInputLayoutValidationUtils.validateMobile(source)
    }
}
