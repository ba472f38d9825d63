/*
 * Runs a provider sign-in inside a WebView and turns its result into an import step. On create it
 * reads the connection from the "tag_connected_provider" extra, looks up that provider's sign-up
 * details by id, and loads a sign-in URL built from them. ProviderLogInWebViewClient watches
 * navigation for the stored redirect address and passes the returned code and state back through
 * submitProviderSignUp. A successful response opens ImportVehiclesActivity with the vehicles;
 * otherwise an error is shown. Leaving by back or up first asks for confirmation through a dialog
 * whose answer arrives on a PublishSubject.
 */
package co.uk.zaltevel.android.connectedAccounts

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.UrlQuerySanitizer
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import androidx.annotation.Keep
import app.account.model.Connection
import app.account.request.AuthorizationRequest
import api.model.response.SignUpResponse
import api.model.response.VehicleSummaryListResponse
import app.api.GetLookupRequest
import app.api.RenewRequest
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.binding.ConnectedAccountWebviewBinding
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.parcels.Details
import co.uk.zaltevel.android.parcels.Status2
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import org.json.JSONObject
import java.net.URLEncoder
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

internal class ProviderLogInActivity : BaseActivity() {

	@Keep
	companion object {
		/**
		 * Set as the result by the web client when the provider's redirect carries an error
		 * parameter.
		 */
		const val RESULT_CANCELED_CODE = 0
	}

	/**
	 * Assigned only in onProviderDetailsLoaded; the web client compares every navigated URL
	 * against it as a case-insensitive prefix.
	 */
	lateinit var redirectUrl: String
	/**
	 * Replaced by the web client with a parser for each intercepted redirect URL; this class never
	 * reads it.
	 */
	lateinit var sanitizer: UrlQuerySanitizer

	private lateinit var binding: ConnectedAccountWebviewBinding
	private lateinit var eventTracker: CompositeEventTracker

	/**
	 * A null value ends the activity in onCreate, and the web client only builds an authorization
	 * request while it is non-null.
	 */
	var connectedProvider: Connection? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ConnectedAccountWebviewBinding.inflate(layoutInflater)
		setContentView(binding.root)
		eventTracker = CompositeEventTracker.getInstance(this)
		setSupportActionBar(binding.toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		with(binding.webview.settings) {
			javaScriptEnabled = true
			domStorageEnabled = true
		}

		// Dark rendering is forced only from API 29, where forceDark exists, and only when the
		// system is in night mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
				(resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
			binding.webview.settings.forceDark = WebSettings.FORCE_DARK_ON
		}
		binding.webview.webViewClient = ProviderLogInWebViewClient(this)

		connectedProvider = intent.getParcelableExtra<Status2>("tag_connected_provider")?.data

		if (connectedProvider != null) {
			title = connectedProvider?.name
			val providerId = connectedProvider?.id as Int
			// Shows the progress layout and hides the WebView until onProviderDetailsLoaded or
			// ProviderLogInErrorAction runs.
			setLoading(true)
			GetLookupRequest(this, providerId.toString())
					.execute()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(this::onProviderDetailsLoaded, ProviderLogInErrorAction(this))
		} else {
			// With no provider there is nothing to look up, so the activity closes without setting
			// a result.
			finish()
		}

	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// The up button goes through the same abandon dialog as back; the Boolean the dialog emits
		// is handed to ProviderLogInFinishAction.
		if (item.itemId == android.R.id.home) {
			showAbandonDialog()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(ProviderLogInFinishAction(this))
			return true
		}

		return super.onOptionsItemSelected(item)
	}

	/**
	 * Called by the web client once the redirect carries a code and state; the request runs on the
	 * IO scheduler and its outcome is handled on the main thread.
	 */
	fun submitProviderSignUp(authRequest: AuthorizationRequest) {
		setLoading(true)
		RenewRequest(this, authRequest)
				.execute()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onSignUpResponse, this::onSignUpError)
	}

	override fun onBackPressed() {
		showAbandonDialog()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe {
					// The system back behaviour runs only after the user chooses to leave, which
					// emits true.
					if (it) {
						super.onBackPressed()
					}
				}

	}

	/**
	 * Logs the abort, closes the dialog, then emits true so whoever subscribed to
	 * showAbandonDialog can continue.
	 */
	private fun onLeaveConfirmed(continueAction: PublishSubject<Boolean>,
								 dialog: DialogInterface, which: Int) {
		eventTracker.track(
				"abort_adding_connected_account", null)
		dialog.dismiss()
		continueAction.onNext(true)
	}

	private fun onSignUpError(error: Throwable) {
		trackWebviewFailure()
		setLoading(false)
		UiUtils.showThrowableMessage(this, error, true)
	}

	private fun onProviderDetailsLoaded(response: SignUpResponse) {
		setLoading(false)
		if (response.isSuccess && response.signUpDetails != null) {
			val signUpDetails = response.signUpDetails
			redirectUrl = signUpDetails.redirectUri
			// Only the redirect URI is percent-encoded before being formatted into the sign-in
			// URL; the other values are inserted as received.
			val url = getString(R.string.connected_accounts_signup_url,
					signUpDetails.url,
					signUpDetails.clientId,
					signUpDetails.state,
					URLEncoder.encode(signUpDetails.redirectUri),
					signUpDetails.responseType)
			binding.webview.loadUrl(url)

			// A failure while adding the provider name is ignored, and the event is still tracked
			// with whatever data was set.
			val data = JSONObject()
			try {
				data.put("provider_name", connectedProvider?.name)
			} catch (e: Exception) {
			}
			eventTracker.track("add_connected_account", data)
		} else {
			val errors = response.errors
			if (!errors.isNullOrEmpty()) {
				// Only the first error's message is shown; with no errors, a generic message is
				// shown by passing a null throwable.
				showInfoDialog(errors[0]?.errorMessage, true)
			} else {
				UiUtils.showThrowableMessage(this, null, true)
			}
		}
	}

	private fun onSignUpResponse(postConnectedProviderSignUpResponse: VehicleSummaryListResponse) {
		setLoading(false)
		// setLoading(false) has just made the WebView visible, so it is hidden again whatever the
		// outcome.
		binding.webview.visibility = View.GONE

		if (postConnectedProviderSignUpResponse.isSuccess) {
			val intent = Intent(this, ImportVehiclesActivity::class.java)
			intent.putExtra("tag_connected_provider", Status2(connectedProvider))

			// Each returned vehicle is wrapped in Details; a null vehicle list yields an empty
			// list in the extra.
			val vehicles = ArrayList<Details>()
			postConnectedProviderSignUpResponse.vehicles?.let {
				for (vehicle in it) {
					vehicles.add(Details(vehicle))
				}
			}

			intent.putExtra("tag_connected_vehicles", vehicles)

			startActivity(intent)
			// Finishing here keeps back navigation from returning to the sign-in page.
			finish()
		} else {
			trackWebviewFailure()
			val errors = postConnectedProviderSignUpResponse.errors
			if (!errors.isNullOrEmpty()) {
				showInfoDialog(errors[0]?.errorMessage, true)
			} else {
				UiUtils.showThrowableMessage(this, null, true)
			}
		}
	}

	private fun trackWebviewFailure() {
		eventTracker.track(
				"add_connected_account_webview_failed", null)
	}

	/**
	 * Each call creates a new subject. Because a PublishSubject does not replay, callers must
	 * subscribe straight away, before a button can be pressed. The leave button emits true through
	 * onLeaveConfirmed.
	 */
	private fun showAbandonDialog(): PublishSubject<Boolean> {
		val continueAction = PublishSubject.create<Boolean>()
		val builder = PopupDialog.PopupDialogBuilder(this)
		builder.title = getString(R.string.connected_accounts_abandon_title)
		builder.message = getString(R.string.connected_accounts_abandon_msg)
		builder.setNegativeButton(R.string.connected_accounts_abandon_stay, DialogCancelListener(continueAction))
		builder.setPositiveButton(R.string.connected_accounts_abandon_leave) { dialog, which ->
			onLeaveConfirmed(continueAction, dialog, which)
		}
		builder.show()

		return continueAction
	}

	/**
	 * The progress layout and the WebView are always shown one at a time.
	 */
	private fun setLoading(loading: Boolean) {

		binding.progressLayout.progressLayout.visibility = if (loading) View.VISIBLE else View.GONE
		binding.webview.visibility = if (loading) View.GONE else View.VISIBLE
	}
}
