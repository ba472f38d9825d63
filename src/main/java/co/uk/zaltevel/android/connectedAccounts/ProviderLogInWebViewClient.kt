/*
 * Intercepts the WebView's navigation to the provider's redirect address and turns it into a step
 * on ProviderLogInActivity. A URL that starts with activity.redirectUrl is never loaded. Its query
 * supplies state, code and error, which decide whether the activity cancels, submits an
 * AuthorizationRequest, or just closes. All other URLs load normally.
 */
package co.uk.zaltevel.android.connectedAccounts

import android.net.UrlQuerySanitizer
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import app.account.request.AuthorizationRequest

internal class ProviderLogInWebViewClient(private val activity: ProviderLogInActivity) : WebViewClient() {

	// HTTP authentication requests are always refused.
	override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String,
										   realm: String) {
		handler.cancel()
	}

	override fun shouldOverrideUrlLoading(view: WebView, returnedUrl: String): Boolean {
		// The length check guards substring; for example, a 20-character redirectUrl matches any
		// returned URL whose first 20 characters equal it, ignoring case, whatever query follows.
		if (returnedUrl.isNotEmpty() && activity.redirectUrl.isNotEmpty() &&
				returnedUrl.length >= activity.redirectUrl.length &&
				returnedUrl.substring(0, activity.redirectUrl.length).equals(activity.redirectUrl,
						ignoreCase = true)) {
			activity.sanitizer = UrlQuerySanitizer(returnedUrl)
			val query = activity.sanitizer
			val state = query.getValue("state")
			val code = query.getValue("code")
			val error = query.getValue("error")

			// An error parameter takes priority over code and state.
			if (!error.isNullOrEmpty()) {
				activity.setResult(ProviderLogInActivity.RESULT_CANCELED_CODE)
				activity.finish()
			} else if (code != null && state != null) {
				// If connectedProvider is null, nothing is submitted, and the page stays as it is.
				activity.connectedProvider?.let {
					val authRequest = AuthorizationRequest()
					authRequest.setAuthorizationCode(code)
					authRequest.setState(state)
					authRequest.setProviderId(it.id)
					authRequest.setRedirectUrl(activity.redirectUrl)
					activity.submitProviderSignUp(authRequest)
				}
			} else {
				// A redirect with neither an error nor both code and state closes the activity
				// without setting a result.
				activity.finish()
			}
			// Returning true stops the WebView from loading the redirect itself.
			return true
		}
		return false
	}

}
