/*
 * Exposes the email check from TextInputLayoutValidationUtils as an object callable as (Editable?)
 * -> Boolean.
 */
package co.uk.zaltevel.android

import android.text.Editable

import co.uk.zaltevel.android.utils.TextInputLayoutValidationUtils

internal object EmailValidator : Function1<Editable?, Boolean> {
    override fun invoke(editable: Editable?): Boolean = TextInputLayoutValidationUtils.run { editable.validateEmailField() }
}
