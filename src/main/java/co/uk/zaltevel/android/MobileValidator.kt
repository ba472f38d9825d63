package co.uk.zaltevel.android

import android.text.Editable
import co.uk.zaltevel.android.utils.TextInputLayoutValidationUtils

/**
 * Lets validateMobile be passed wherever an (Editable?) -> Boolean function is expected.
 */
internal object MobileValidator : (Editable?) -> Boolean {
    override fun invoke(source: Editable?): Boolean {
        return TextInputLayoutValidationUtils.run { source.validateMobile() }
    }
}
