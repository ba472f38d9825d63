/*
 * Holds the current ChatForm plus two event streams, submissions and language changes, shared
 * between the form views and whoever hosts them. Each observe method first removes every observer
 * the owner registered on that stream, so an owner keeps at most one. Passing a null observer just
 * unregisters.
 */
package com.welrolix.convesationui.bold.ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.chat.action.ScopedState
import chat.forms.ChatForm
import com.welrolix.convesationui.structure.SingleLiveEvent

class FormViewModel: ViewModel() {
    private val formLiveData = MutableLiveData<ChatForm>()
    private val submitForm = SingleLiveEvent<ScopedState>()
    private val languageChange = SingleLiveEvent<Pair<String, (Boolean, String?) -> Unit>>()
    var configuration: FormConfiguration? = null

    /**
     * Null until onFormData has been called.
     */
    val data: ChatForm?
        get() = formLiveData.value

    fun observeFormData(owner: LifecycleOwner, observer: Observer<ChatForm>?) {
        formLiveData.removeObservers(owner)
        observer?.also { formLiveData.observe(owner, it) }
    }

    fun observeLanguageChanges(owner: LifecycleOwner, observer: Observer<Pair<String, (Boolean, String?) -> Unit>?>?) {
        languageChange.removeObservers(owner)
        observer?.also { languageChange.observe(owner, it) }
    }

    fun observeSubmission(owner: LifecycleOwner, observer: Observer<ScopedState?>?) {
        submitForm.removeObservers(owner)
        observer?.also { submitForm.observe(owner, it) }
    }

    /**
     * LiveData.setValue must run on the main thread; observers of formLiveData then receive the
     * new form.
     */
    fun onFormData(formData: ChatForm) { formLiveData.setValue(formData) }

    fun onLanguageChanged(languageData: Pair<String, (Boolean, String?) -> Unit>?) { languageChange.setValue(languageData) }

    fun onSubmitForm(results: ScopedState?) { submitForm.setValue(results) }
}
