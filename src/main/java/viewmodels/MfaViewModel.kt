package viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.model.response.TokenResponse
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.ConnectionUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import ctt.uk.co.api.zaltevel.rest.models.data.MfaOption
import mfa.MfaBundle
import mfa.OtpValidationResult
import network.RequestStatus
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The second step of a login for an account with multi-factor authentication. It holds the
 * challenge of the password login, asks the token server to send a code by the chosen method
 * (POST {oAuthUrl}auth/v1/mfa/code) and checks the code (POST {oAuthUrl}auth/v1/mfa/verify),
 * whose reply carries the user's tokens.
 */
class MfaViewModel(application: Application) : AndroidViewModel(application) {

    private var mfaBundle: MfaBundle? = null
    private val selectedMethod = MutableLiveData<MfaOption>()
    private var credentials: TokenResponse? = null
    private val tracker = CompositeEventTracker.getInstance(application)

    fun setMfaBundle(mfaBundle: MfaBundle) {
        this.mfaBundle = mfaBundle
        active = this
    }

    fun hasMultipleOptions(): Boolean = options().size > 1

    fun options(): List<MfaOption> = mfaBundle?.options.orEmpty()

    fun selectedMethod(): MutableLiveData<MfaOption> = selectedMethod

    fun loginData(): LoginData = LoginData(mfaBundle?.loginType, mfaBundle?.pinInput, credentials)

    /**
     * Asks for a code by the selected method (SMS when none is selected).
     */
    fun requestCode(): LiveData<RequestStatus> {
        val status = MutableLiveData(RequestStatus.LOADING)
        val method = selectedMethod.value?.method ?: "SMS"
        post("auth/v1/mfa/code", "method" to method)
            .subscribe({ status.value = RequestStatus.SUCCESS }, { status.value = failure(it) })
        return status
    }

    fun validateCode(code: String): LiveData<OtpValidationResult> {
        val result = MutableLiveData<OtpValidationResult>(OtpValidationResult.StatusUpdate(RequestStatus.LOADING))
        post("auth/v1/mfa/verify", "code" to code)
            .subscribe({ reply ->
                credentials = Gson().fromJson(reply, TokenResponse::class.java)
                val setPassword = reply.get("set_password_required")?.asBoolean == true
                result.value = if (setPassword) OtpValidationResult.SetPasswordRequired
                else OtpValidationResult.StatusUpdate(RequestStatus.SUCCESS)
            }, { result.value = OtpValidationResult.StatusUpdate(failure(it)) })
        return result
    }

    fun trackScreen(screenName: String) {
        tracker.track(screenName, null)
    }

    fun trackEvent(eventName: String, vararg properties: Pair<String, String>) {
        val builder = EventPropertiesBuilder()
        properties.forEach { builder.putString(it.first, it.second) }
        tracker.track(eventName, builder.params)
    }

    override fun onCleared() {
        if (active === this) {
            active = null
        }
    }

    /**
     * Posts the challenge token and the given value as a form, with the app's client id and
     * secret, and emits the JSON reply of a 2xx answer on the main thread.
     */
    private fun post(path: String, value: Pair<String, String>): Observable<JsonObject> {
        val environment = EnvironmentLoader.getDefault().environment
        val form = FormBody.Builder()
            .add("client_id", environment.clientId.orEmpty())
            .add("client_secret", environment.clientSecret.orEmpty())
            .add("mfa_token", mfaBundle?.mfaToken.orEmpty())
            .add(value.first, value.second)
            .build()
        val request = Request.Builder().url(environment.oAuthUrl + path).post(form).build()
        return Observable.fromCallable {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                val json = if (body.isEmpty()) JsonObject() else JsonParser.parseString(body).asJsonObject
                if (!response.isSuccessful) {
                    throw MfaException(json.get("ReturnCode")?.asInt ?: response.code,
                        json.get("message")?.asString)
                }
                json
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    private fun failure(error: Throwable): RequestStatus {
        val app = getApplication<Application>()
        val status = RequestStatus.ERROR
        status.errorCode = (error as? MfaException)?.code ?: 0
        status.errorMessage = when {
            !ConnectionUtils.isConnected(app) -> app.getString(R.string.internet_unavailable_error)
            error is MfaException && !error.message.isNullOrEmpty() -> error.message!!
            error is IOException -> app.getString(R.string.error_network_problems)
            else -> app.getString(R.string.generic_sorry_error)
        }
        return status
    }

    private class MfaException(val code: Int, message: String?) : Exception(message)

    /**
     * The login this step finishes: its type, the text entered and, once a code is accepted, the
     * user's tokens.
     */
    class LoginData(
        private val loginType: String?,
        private val pinInput: String?,
        private val credentials: TokenResponse?
    ) {
        fun loginType(): String? = loginType
        fun pinInput(): String? = pinInput
        fun credentials(): TokenResponse? = credentials
    }

    companion object {
        private val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        /**
         * The view model of the MFA screen being shown, which its method list reads and feeds.
         */
        @JvmStatic
        var active: MfaViewModel? = null
            private set
    }
}
