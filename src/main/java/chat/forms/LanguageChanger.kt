/*
 * Turns an asynchronous language change into a blocking call. changeLanguage resets the shared
 * state, hands itself to exec as the field and language callbacks, then blocks for up to 40
 * seconds until two latch counts arrive. The callback then receives the resulting language, the
 * current form or null, and any error.
 */
package chat.forms

import app.chat.form.FieldCallbacks
import app.chat.form.FormField
import app.chat.form.LanguageCallbacks
import com.welrolix.sdkcore.utils.SdkError
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class LanguageChanger(private var currentForm: ChatForm?,
                      private val callback: (LanguageResult) -> Unit): LanguageCallbacks, FieldCallbacks {

    /**
     * Needs two counts: onField gives one and a matching onNotFound gives one, while setError
     * gives both so the wait ends at once.
     */
    private var latch =  CountDownLatch(2);
    private var field: FormField? = null
    private var error: SdkError? = null
    private var language: String? = null

    override fun onField(field: FormField?) {
        this.field = field
        latch.countDown()
    }

    override fun onError(error: String?) {
        setError(error, null)
    }

    private fun setError(error: String?, language: String?) {
        this.language = language
        this.error = SdkError("language_change_error", error?: "exception_error")
        latch.countDown()
        latch.countDown()
    }

    /**
     * A not-found report for the language being requested counts as a normal signal; one for any
     * other language is turned into an error.
     */
    override fun onNotFound(language: String?) {
         if (this.language != language){
            setError("not_found_error", language)
        } else {
            latch.countDown()
        }
    }

    fun changeLanguage(language: String, lastErrorLanguage: String?, exec: (LanguageChanger) -> Unit): LanguageChanger{
        this.language = language
        latch =  CountDownLatch(2)
        error = null
        field = null
        exec(this)

        if (!latch.await(40000L, TimeUnit.MILLISECONDS)){
            error = SdkError("language_change_error", "timeout_error", null)
        }
        // onError clears the language to null, so the result then falls back to lastErrorLanguage
        // and finally to "".
        callback(
                LanguageResult(
                        this.language ?: lastErrorLanguage ?: "",
                        if (error == null) currentForm?.apply {
                            field?.apply {
                                removeField(this)
                            }
                        } else null,
                        error)
        )
        return this
    }
}
