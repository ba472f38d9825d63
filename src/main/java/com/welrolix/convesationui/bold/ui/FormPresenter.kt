package com.welrolix.convesationui.bold.ui

/**
 * A screen showing a chat form: it builds the form's views and submits the filled form.
 */
interface FormPresenter {

    fun build()

    fun submit()
}
