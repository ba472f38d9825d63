/*
 * Contract for one form input: check it, read its value, show an error type.
 */
package com.welrolix.convesationui.bold.ui

interface FormComponent {

    fun validate() : Boolean

    fun getData(): String?

    fun onError(errorType: String)
}
