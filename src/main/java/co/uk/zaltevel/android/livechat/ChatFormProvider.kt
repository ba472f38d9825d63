/*
 * Fills chat forms that the chat library asks for, choosing by form name. The pre-chat form gets
 * device details straight away, then user details from an asynchronous request whose result is
 * copied into the form before the listener is completed. The email from that result is kept in
 * this instance and prefilled into the post-chat form, which is then handed to the delegate
 * `formProvider`. Form names it does not know, and the cases where nothing can be shown, complete
 * the listener with null.
 */
package co.uk.zaltevel.android.livechat

import android.content.Context
import android.os.Build
import api.model.response.UserDetails
import app.api.GetVehiclesRequest
import chat.forms.ChatForm
import com.welrolix.convesationui.bold.ui.FormListener
import com.welrolix.convesationui.structure.controller.FormProvider
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ChatFormProvider(applicationContext: Context) : FormProvider {

    /**
     * Delegate that displays the post-chat form; while it is null, the post-chat form completes
     * with null.
     */
    var formProvider: FormProvider? = null

    private val context: Context = applicationContext
    private var subscription: Subscription? = null
    /**
     * Set only from a successful user details response, so the post-chat prefill needs a pre-chat
     * form to have finished first in this instance.
     */
    private var agentEmail: String? = null

    /**
     * Fields missing from the form are skipped by the safe calls, so the response values only go
     * into the fields the form defines.
     */
    private fun handleStartResponse(formData: ChatForm, formListener: FormListener, response: UserDetails) {
        if (response.isSuccess) {
            agentEmail = response.email
            formData.form?.apply {
                getField("first_name")?.apply {
                    setValue(response.firstName)
                }
                getField("last_name")?.apply {
                    setValue(response.surname)
                }
                getField("email")?.apply {
                    setValue(response.email)
                }
                getField("phone")?.apply {
                    setValue(response.mobile)
                }
                getField("custom_reference")?.apply {
                    setValue(response.userId)
                }
            }
            formListener.onComplete(formData.form)
        } else {
            formListener.onComplete(null)
        }
    }

    override fun presentForm(formData: ChatForm, callback: FormListener) {
        when (formData.getFormName()) {
            "PreChatForm" -> {
                val form = formData.form
                if (form == null) {
                    callback.onComplete(null)
                    return
                }
                // These are written before the request starts, so they stay in the form whatever
                // the response turns out to be.
                form.getField("custom_version")?.setValue("ParkApp 7.37.2.0")
                form.getField("custom_platform")?.setValue("Android OSv${Build.VERSION.RELEASE}")
                form.getField("custom_device")?.setValue("${Build.MANUFACTURER} ${Build.MODEL}")
                // Cancels a request still pending from an earlier pre-chat form, so its late
                // result cannot complete an older listener.
                subscription?.unsubscribe()
                // The request runs on the IO scheduler and its result comes back on the main
                // thread; errors go to `FormCompletionAction` built on the same callback.
                subscription = GetVehiclesRequest(context).execute()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response -> handleStartResponse(formData, callback, response) }, FormCompletionAction(callback))
            }
            "PostChatForm" -> {
                agentEmail?.let { formData.form?.getField("email")?.setValue(it) }
                val provider = formProvider
                provider?.presentForm(formData, callback)
                // The listener is completed here only when no delegate exists, because the
                // delegate completes it otherwise.
                if (provider == null) {
                    callback.onComplete(null)
                }
            }
            else -> callback.onComplete(null)
        }
    }

}
