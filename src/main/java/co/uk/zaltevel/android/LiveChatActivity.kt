/*
 * Runs the live chat screen on top of the SDK's ChatController. onCreate either rebinds the
 * controller of the current LiveChatSession or configures a new one through ChatController.Builder
 * with custom styling, and endChat detaches or tears it down on exit. Two anonymous objects
 * connect the SDK back to the activity: chatEventListener turns chat states, errors, phone numbers
 * and links into analytics events, AppHolder session updates and intents, while formProvider shows
 * forms as a PostChatFormFragment. chatElementHandler is set only when this activity built the
 * controller, and its timeout feeds AppHolder when a chat is accepted. eventTracker is assigned
 * early in onCreate, before any controller is built or restored.
 */
package co.uk.zaltevel.android

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.livechat.ChatFormProvider
import co.uk.zaltevel.android.livechat.LiveChatHistory
import co.uk.zaltevel.android.livechat.LiveChatSession
import co.uk.zaltevel.android.livechat.LiveChatSessionLocator
import co.uk.zaltevel.android.livechat.PostChatFormFragment
import co.uk.zaltevel.android.livechat.QuickOptionViewFactory
import co.uk.zaltevel.android.livechat.SystemElementViewFactory
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.AppHolder
import co.uk.zaltevel.android.utils.ConnectionUtils
import co.uk.zaltevel.android.utils.ChromeCustomTabLauncher
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.UriToIntentMapper
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import app.chat.action.ScopedState
import chat.forms.ChatForm
import com.welrolix.convesationui.bold.ui.FormListener
import com.welrolix.convesationui.structure.controller.ChatController
import com.welrolix.convesationui.structure.controller.ChatEventListener
import com.welrolix.convesationui.structure.controller.FormProvider
import com.welrolix.convesationui.structure.providers.ChatUIProvider
import com.welrolix.convesationui.views.adapters.ExtendedBubbleContentUIAdapter
import com.welrolix.convesationui.views.adapters.ReadmoreAdapter
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.configuration.ChatConfiguration2
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.convesationui.structure.DateStampFormatter
import com.welrolix.convesationui.structure.providers.InputBarUIProvider
import com.welrolix.convesationui.views.StatusIconSet
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.utils.SdkError
import java.util.Locale

/**
 * Hosts the live chat screen. It reuses the controller of an open chat held by
 * LiveChatSessionLocator, or else builds a new one. It closes straight away unless this is the
 * zaltevel flavor with the remote "use_live_chat" flag on.
 */
class LiveChatActivity : BaseActivity() {

    /**
     * History handler attached as the chat element listener of a controller built here; it stays
     * null when an existing session's controller is reused, so "accepted" sets no session timeout
     * in that case.
     */
    private var chatElementHandler: LiveChatHistory? = null
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException, and
     * the listener callbacks that track events all go through it.
     */
    lateinit var eventTracker: CompositeEventTracker
    /**
     * Looked up for the current LiveChatSession both when onCreate decides whether to restore and
     * when endChat decides between detaching and terminating.
     */
    private val chatSessionHolder = LiveChatSessionLocator()

    /**
     * Null until onCreate builds or restores one, when the flag is off or the device is offline,
     * and after endChat, so every use is written with ?.
     */
    private var chatController: ChatController? = null

    /**
     * Receives SDK events for a controller built here, registered through the builder's
     * chatEventListener call.
     */
    private val chatEventListener = object : ChatEventListener{

        override fun onChatStateChanged(stateEvent: ScopedState) {

            // Only BoldScope notifications are acted on; every other scope is ignored.
            when (stateEvent.scope) {
                NotificationScope.BoldScope -> {

                    // States are matched as exact strings, so any other value, including a
                    // different letter case such as "unavailable", falls through with no effect.
                    when (stateEvent.state) {
                        "accepted" -> {
                            // Records acceptance and, when this activity owns the history handler,
                            // stores its timeout in AppHolder as the session value.
                            eventTracker.track("chat_accepted", null)
                            chatElementHandler?.let {
                                AppHolder.setSession(it.timeout)
                            }
                        }
                        "ending" -> AppHolder.setSession(null)
                        "preparing" -> eventTracker.track("chat_requested", null)
                        "ended" -> {
                            // Both "ending" and "ended" clear the AppHolder session, but only
                            // "ended" is also tracked.
                            eventTracker.track("chat_ended", null)
                            AppHolder.setSession(null)
                        }
                        "Unavailable" -> eventTracker.track("chat_unavailable", null)
                    }
                }
                else -> {}
            }
        }

        override fun onAccountUpdate(accountInfo: AccountInfo) {}

        // A null or empty description is dropped: no dialog is shown and no event is tracked.
        override fun onError(error: SdkError) {

            var message: String? = error.description
            if (!TextUtils.isEmpty(message)) {

                // When ConnectionUtils.isConnected returns false, the internet-unavailable text replaces the SDK
                // description, both in the dialog and in the tracked reason.
                if (!ConnectionUtils.isConnected(this@LiveChatActivity)) {
                    message = getString(R.string.internet_unavailable_error)
                }

                // message is non-null here because TextUtils.isEmpty returned false for it, or it
                // was replaced by a string resource.
                UiUtils.showInfoDialog(this@LiveChatActivity, message!!)
                eventTracker.track("chat_error", EventPropertiesBuilder().putString("Failure reason", message).params)
            }
        }

        override fun onUploadFileRequest() {}

        // Does nothing on devices without telephony; ACTION_DIAL only prefills the dialer and does
        // not place the call.
        override fun onPhoneNumberSelected(phoneNumber: String) {
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                val phoneIntent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:$phoneNumber")
                }
                try {
                    startActivity(phoneIntent)
                } catch (ex: ActivityNotFoundException) {
                    // no app can handle the dial intent
                }
            }
        }

        override fun onUrlLinkSelected(url: String) {
            val sanitizedUrl = url.lowercase(Locale.ROOT)
            var notifyOfLink = false

            // Branches are tried in order; a link that matches none of the three prefixes, for
            // example one starting "ftp:", opens nothing and is tracked with Launched "No".
            when {
                sanitizedUrl.startsWith("http") -> {
                    ChromeCustomTabLauncher().openUrl(this@LiveChatActivity, url)
                    notifyOfLink = true
                }
                sanitizedUrl.startsWith("zaltevel") -> {
                    val mapper = UriToIntentMapper()
                    val targetIntent = mapper.mapUriToIntent(this@LiveChatActivity, Uri.parse(url))
                    // A zaltevel link only launches when the mapper produced extras. Otherwise
                    // nothing opens and "Launched" is tracked as "No".
                    if (targetIntent.extras?.isEmpty == false) {
                        startActivity(mapper.buildTargetIntent(this@LiveChatActivity, targetIntent))
                        notifyOfLink = true
                    }
                }
                sanitizedUrl.startsWith("mailto") -> {
                    val emailIntent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(url)
                    }
                    // The chooser lets the user pick an email app, under the choose_email_app
                    // title.
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_email_app)))
                    notifyOfLink = true
                }
            }
            // Every link tap is tracked once, with the raw URL and whether any branch launched
            // something.
            eventTracker.track(
                    "chat_link_selected",
                    EventPropertiesBuilder().apply {
                        putString("URL", url)
                        putString("Launched", if (notifyOfLink) "Yes" else "No")
                    }.params)
        }
    }

    private val formProvider: FormProvider = object: FormProvider {

        // When the activity is finishing, the form request is answered at once with
        // onComplete(null) instead of being shown; otherwise the fragment receives the callback.
        override fun presentForm(formData: ChatForm, callback: FormListener) {

            if (!isFinishing) {

                // Hides the soft keyboard before the form covers the chat.
                UiUtils.hideKeyboard(this@LiveChatActivity)

                // Pre-fills the email field's value, which is null when the form or that field is
                // missing.
                val fragment = PostChatFormFragment(formData, callback, formData.form?.getField("email")?.value)
                // The fragment is added over chat_container, tagged with its class's simple name,
                // rather than replacing the chat view.
                supportFragmentManager.beginTransaction()
                        .add(R.id.chat_container, fragment, PostChatFormFragment::class.java.simpleName)
                        .setCustomAnimations(R.anim.slide_in_from_the_right, R.anim.slide_out_to_the_left)
                        .commit()
            }
            else callback.onComplete(null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before the toolbar and progress_status lookups below.
        setContentView(R.layout.activity_live_chat)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Assigned before any tracking and before the controller that delivers listener callbacks
        // is built or restored.
        eventTracker = CompositeEventTracker.getInstance(this)

        val config = RemoteConfig.getInstance()

        // Both conditions must hold; any other build flavor closes the screen even when the remote
        // flag is on.
        if (BuildConfig.FLAVOR == "zaltevel" && config.getBoolean("use_live_chat")) {

            eventTracker.track("help_live_chat", null)

            // When ConnectionUtils.isConnected returns false, no controller is built. A dialog is shown and
            // "chat_error" is tracked.
            if (ConnectionUtils.isConnected(this)) {

                findViewById<View>(R.id.progress_status)?.visibility = View.VISIBLE

                val account = BotAccount("YOUR_API_KEY", "YOUR_ACCOUNT_NAME", "YOUR_KNOWLEDGE_BASE").apply {
                    // A chat.bot.url system property replaces the host; without it, the account
                    // keeps its own host.
                    host = System.getProperty("chat.bot.url", host)
                    contexts = mapOf(
                            "Channel" to "App Android",
                            "Market" to "Consumer"
                    )
                }

                // One ChatLoadCallback serves both paths: as the load listener of a restored
                // controller, or as the build callback of a new one.
                val chatLoadCallback = ChatLoadCallback(this, this)
                val session = chatSessionHolder.getCurrentSession()

                // A session is reused only while its controller has open chats; a session with
                // none falls through to building a new controller.
                if (session != null && session.chatController.hasOpenChats()) {
                    chatController = session.chatController
                    chatController?.setChatLoadedListener(chatLoadCallback)
                    // The load listener is set before restoreChat, so it is already attached when
                    // restoring starts.
                    chatController?.restoreChat()

                    // Points the session's form provider at this activity's formProvider so forms
                    // from the restored chat open here; endChat sets it back to null.
                    session.formProvider?.formProvider = formProvider
                }
                else {

                    // Wraps this activity's formProvider; the same object goes to the builder and
                    // is later stored in the new LiveChatSession.
                    val newChatFormProvider = ChatFormProvider(applicationContext).apply {
                        this.formProvider = this@LiveChatActivity.formProvider
                    }

                    val chatBuilder = ChatController.Builder(this).apply {

                        formProvider(newChatFormProvider)

                        val chatUIProvider = ChatUIProvider(this@LiveChatActivity).apply {

                            chatBackground = ContextCompat.getDrawable(this@LiveChatActivity, R.color.primary_background)

                            val chatElementsUIProvider = this.chatElementsUIProvider

                            // System elements are drawn through SystemElementViewFactory by
                            // overriding the provider's factory.
                            chatElementsUIProvider.systemUIProvider.overrideFactory = SystemElementViewFactory()

                            chatBarCmpUiProvider.configure = ChatbarStyler(this@LiveChatActivity)

                            // One TimestampStyle and one StatusIconSet are shared by the incoming
                            // and outgoing bubble stylers.
                            val timestampStyle = TimestampStyle().apply {
                                color = ContextCompat.getColor(this@LiveChatActivity, R.color.secondary_content)
                                size = 16
                                // The time pattern follows the device's 24-hour setting.
                                timePattern = getString(if (DateFormat.is24HourFormat(this@LiveChatActivity)) R.string.simple_date_format_24hour else R.string.simple_date_format_12hour)
                            }
                            val statusIconSet = StatusIconSet().apply {
                                iconBroken = ContextCompat.getDrawable(this@LiveChatActivity, R.drawable.ic_error_red)
                                iconPending = ContextCompat.getDrawable(this@LiveChatActivity, R.drawable.clock)
                            }

                            chatElementsUIProvider.incomingUIProvider.apply {
                                quickOptionsUIProvider.overrideFactory = QuickOptionViewFactory()

                                configure = IncomingBubbleStyler(this@LiveChatActivity, statusIconSet, timestampStyle)
                            }

                            chatElementsUIProvider.outgoingUIProvider.configure = OutgoingBubbleStyler(this@LiveChatActivity, statusIconSet, timestampStyle)

                            chatElementsUIProvider.incomingUIProvider.persistentOptionsUIProvider.overrideFactory = PersistentOptionInfoFactory()
                            // The adapter may be null or an ExtendedBubbleContentUIAdapter; a null
                            // one passes through unchanged, and the styled adapter is returned to
                            // the SDK.
                            chatElementsUIProvider.incomingUIProvider.persistentOptionsUIProvider.contentStyleConfig = { uiAdapter ->
                                (uiAdapter as ExtendedBubbleContentUIAdapter?)?.apply {
                                    setBackground(ContextCompat.getDrawable(this@LiveChatActivity, R.drawable.chat_bubble_incoming_background))
                                    setLinkTextColor(ContextCompat.getColor(this@LiveChatActivity, R.color.primary))
                                    setTextStyle(TextStyleConfig().apply {
                                        color = ContextCompat.getColor(this@LiveChatActivity, R.color.secondary)
                                        size = 16
                                    })
                                }
                                uiAdapter
                            }

                            // Feedback views come from FeedbackFactoryImpl, which picks
                            // FeedbackOptionsView for display type 0 and TextFeedbackView
                            // otherwise.
                            chatElementsUIProvider.incomingUIProvider.feedbackUIProvider.overrideFactory = FeedbackFactoryImpl()

                            chatInputUIProvider.uiConfig.apply {
                                val suggestionsAboveBg = ContextCompat.getDrawable(this@LiveChatActivity, R.drawable.chat_input_field_suggestions_top)
                                val suggestionsBelowBg = ContextCompat.getDrawable(this@LiveChatActivity, R.drawable.chat_input_field_suggestions_bottom)
                                val inputBg = ContextCompat.getDrawable(this@LiveChatActivity, R.drawable.chat_input_field_background)!!

                                noPopupBackground = inputBg
                                // The suggestion popup backgrounds are set both as a pair and one
                                // by one, from the same two drawables.
                                popupBackground = suggestionsAboveBg to suggestionsBelowBg
                                abovePopupBackground = suggestionsAboveBg!!
                                belowPopupBackground = suggestionsBelowBg!!
                                inputStyleConfig = TextStyleConfig().apply {
                                    color = ContextCompat.getColor(this@LiveChatActivity, R.color.primary_content)
                                }
                                // The middle two entries are converted from dp to pixels: at a
                                // density of 2.0, 10dp becomes 20 and 16dp becomes 32, and toInt
                                // drops any fraction.
                                padding = intArrayOf(
                                        0,
                                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.displayMetrics).toInt(),
                                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, resources.displayMetrics).toInt(),
                                        0
                                )
                                margin = intArrayOf(0, 0, 0, 0)
                            }

                            chatInputUIProvider.sendCmpUIProvider.uiConfig =
                                    InputBarUIProvider(
                                            this@LiveChatActivity).apply {
                                        sendImage = ContextCompat.getDrawable(this@LiveChatActivity, R.drawable.ic_chat_send)
                                    }

                            chatElementsUIProvider.incomingUIProvider.apply {
                                // The cast has no null check, so the SDK must pass a
                                // ReadmoreAdapter here.
                                readmoreUIProvider.configure = { uiAdapter ->
                                    (uiAdapter as ReadmoreAdapter).apply {
                                        // Removes the read-more background and styles its text in
                                        // secondary_content at size 14.
                                        setReadmoreBackground(null)
                                        setReadmoreStyle(
                                                TextStyleConfig().apply {
                                                    color = ContextCompat.getColor(this@LiveChatActivity, R.color.secondary_content)
                                                    size = 14
                                                }
                                        )
                                    }
                                }
                            }
                        }

                        chatUIProvider(chatUIProvider)

                        val conversationSettings = ChatConfiguration2()

                        conversationSettings.datestamp(false, DateStampFormatter(this@LiveChatActivity))
                        conversationSettings.setReadMoreThreshold(1000)

                        conversationSettings(conversationSettings)
                        chatEventListener(chatEventListener)

                    }
                    // build takes the account and the same load callback, and its result is
                    // handled as nullable.
                    chatController = chatBuilder.build(account, chatLoadCallback)
                    chatController?.let {

                        // The new controller and its form provider are wrapped in a
                        // LiveChatSession, and the LiveChatHistory built from it becomes both the
                        // controller's chat element listener and chatElementHandler.
                        val session = LiveChatSession()
                        session.configure(it, newChatFormProvider)
                        chatElementHandler = LiveChatHistory(session).also { handler -> it.setChatElementListener(handler) }
                    }
                }
            }
            else {

                // When offline, the dialog uses the generic info title, and the activity stays
                // open with no controller.
                val message = getString(R.string.internet_unavailable_error)
                UiUtils.showDialog(this, getString(R.string.info), message, true)

                eventTracker.track("chat_error", EventPropertiesBuilder().putString("Failure reason", message).params)
            }

        } else {
            // super.finish() is called directly so that the overridden finish does not run endChat
            // a second time.
            endChat()
            super.finish()
        }

    }

    /**
     * Every finish through this override detaches or ends the chat first.
     */
    override fun finish() {
        endChat()
        super.finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves like the back button.
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {

        // A stop that is not finishing keeps the chat. If finish() already ran endChat,
        // chatController is null and only the session's form provider is cleared again.
        if (isFinishing)
            endChat()

        super.onStop()
    }

    /**
     * With no current session, the controller is terminated and destructed. With one, the
     * controller only gets a "chat_window_detached" state event and the session stops routing
     * forms to this activity, so the session's chat is not terminated.
     */
    private fun endChat() {

        val session = chatSessionHolder.getCurrentSession()

        // terminate chat if not propagated, otherwise disconnect chat
        if (session == null) {
            chatController?.let {
                it.terminateChat()
                it.destruct()
            }
        }
        else {
            chatController?.handleEvent("state", ScopedState("chat_window_detached"))
            session.formProvider?.formProvider = null
        }

        // Cleared in both branches, so a repeated call finds no controller to act on.
        chatController = null
    }
}
