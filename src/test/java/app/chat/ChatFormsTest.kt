/*
 * Drives the chat client's forms against LiveAgentServer on a local port: the pre-chat form, a
 * language change that reloads its texts, the transcript email form, the post-chat form and the
 * form shown when no chat is available. startServer sets chat.live.url to the server's actual port
 * before any test builds a client. client() attaches the recorder as a weakly held listener,
 * starts a session and requests a chat. Each callback the tests wait on is appended to events, and
 * await polls that list, or any other value, until something appears.
 */
package app.chat

import android.Manifest
import android.app.Application
import app.chat.action.FormRequest
import app.chat.action.UploadRequestInfo
import app.chat.form.EndedReason
import chat.forms.EmailFormResult
import chat.forms.LanguageEntry
import chat.forms.LanguageResult
import chat.forms.PostChatForm
import chat.forms.PreChatForm
import chat.forms.UnavailabilityForm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.chat.LiveAgentServer
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The live chat's forms (pre-chat, language, transcript email, post-chat, unavailability)
 * with their branded texts, filled and submitted through BelneTraClient to the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatFormsTest {

    private lateinit var server: LiveAgentServer
    /**
     * Callbacks arrive on the client's threads while the test thread polls, so the list has to be
     * thread-safe. Each entry pairs a callback name with its main argument.
     */
    private val events = CopyOnWriteArrayList<Pair<String, Any?>>()

    /**
     * Only the callbacks these tests wait on are recorded; the rest do nothing.
     */
    private val recorder = object : ChatEventListener2 {
        override fun visitorInfoUpdated() {}
        override fun chatAccepted(chatId: Long, operator: UploadRequestInfo) { events += "chatAccepted" to operator }
        override fun chatCreated(prechatForm: PreChatForm?) { events += "chatCreated" to prechatForm }
        override fun chatEnded(postChatForm: PostChatForm?) { events += "chatEnded" to postChatForm }
        override fun chatUnavailable(offlineForm: UnavailabilityForm?) { events += "chatUnavailable" to offlineForm }
        override fun formSubmissionResult(data: FormRequest) { events += "formSubmissionResult" to data }
        override fun operatorTyping(flag: Boolean) {}
        override fun queuePositionUpdate(newQueuePosition: Int, isInQueue: Boolean) {}
        override fun messageReceived(messageId: String, presentable: String, timeToShow: Long, eventData: String) {}
        override fun messageArrived(messageId: String, presentable: String, timeToShow: Long, eventData: String) {}
        override fun operatorChanged(uploadRequest: UploadRequestInfo) {}
        override fun chatStarted() { events += "chatStarted" to null }
        override fun chatCreated() {}
        override fun error(code: Int, message: String?, data: Any?) { events += "error" to code }
    }

    @Before
    fun startServer() {
        server = LiveAgentServer.start(0)
        System.setProperty("chat.live.url", "http://127.0.0.1:${server.port()}")
        // Grants INTERNET to the test application through Robolectric's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * Polls every 10 ms for up to 15 s until value returns non-null, then reads it once more. On
     * timeout, the error lists every recorded event. For example, a value that appears after 40 ms
     * returns after about four or five sleeps.
     */
    private fun <T> await(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (value() == null && System.currentTimeMillis() < end) Thread.sleep(10)
        return value() ?: throw AssertionError("no $what in $events")
    }

    /**
     * Waits for the first event with this name and returns its argument. An event recorded with a
     * null argument still counts, because the pair itself is non-null.
     */
    private fun await(name: String): Any? = await(name) { events.firstOrNull { it.first == name } }.second

    /**
     * listenerRef holds the recorder only weakly, so the recorder field is what keeps it reachable
     * for the whole test.
     */
    private fun client() = BelneTraClient().apply { listenerRef = WeakReference(recorder) }
        .startSession(RuntimeEnvironment.getApplication(), "12345:67:secret", emptyMap())
        .requestChat()

    @Test
    fun fillsAndSubmitsThePreChatEmailAndPostChatFormsInTheChosenLanguage() {
        val client = client()
        val preChat = await("chatCreated") as PreChatForm
        assertEquals("Tell us about yourself", preChat.getIntroText())
        assertEquals("Start chat", preChat.getSubmitText())
        assertEquals("api#email#error", preChat.form!!.getField("email")!!.errorId)

        // the chat's language changes, and with it the form's texts
        var changed: LanguageResult? = null
        // The callback sets changed from the client's side. await polls for it, and a null error
        // means the language change went through.
        client.changeLanguage(LanguageEntry("fr", preChat)) { changed = it }
        assertNull(await("language change") { changed }.error)
        assertEquals("Parlez-nous de vous", changed!!.form!!.getIntroText())
        assertEquals("fr", server.lastChat().language)

        preChat.form!!.getField("first_name")!!.value = "Ann"
        preChat.form!!.getField("email")!!.value = "ann@example.com"
        // Submitting the filled pre-chat form is what produces chatStarted, so the server's chat
        // is read only after that.
        client.submitForm(preChat.form!!)
        await("chatStarted")
        val chat = server.lastChat()
        // The agent answers from the server side. chatAccepted confirms the client has seen the
        // answer before the email form is requested.
        server.agentAnswer(chat.id, "Sam")
        await("chatAccepted")

        // the transcript email form, built from the brandings
        var emailForm: EmailFormResult? = null
        // emailForm is read right after this call with no waiting, so the callback must have run
        // by the time subscribeForms returns.
        client.subscribeForms { emailForm = it }
        assertEquals("Votre e-mail", emailForm!!.data!!.getIntroText())
        emailForm!!.data!!.form!!.getField("email")!!.value = "ann@example.com"
        client.submitForm(emailForm!!.data!!.form!!)
        // Polls the server's record of the chat until the transcript email shows up there.
        assertEquals("ann@example.com", await("transcript email") { chat.transcriptEmail })

        // the agent ends the chat; the post-chat form is filled and sent
        server.agentEnd(chat.id)
        val postChat = await("chatEnded") as PostChatForm
        // The agent ended the chat, so the reason is Operator.
        assertEquals(EndedReason.Operator, postChat.endedReason)
        postChat.form!!.getField("email")!!.value = "ann@example.com"
        postChat.form!!.getField("custom_resolved")!!.value = "Agree"
        client.submitForm(postChat.form!!)
        // The result here is app.chat.action's PostChatForm, not the chat.forms type the form
        // arrived as.
        val result = await("formSubmissionResult") as app.chat.action.PostChatForm
        assertEquals("ann@example.com", result.postChatText)
        assertNull(result.error)
        // The server keeps the submitted post-chat fields as a name-to-value map.
        assertEquals(mapOf("email" to "ann@example.com", "custom_resolved" to "Agree"), chat.postChat)
    }

    @Test
    fun anUnavailableChatOffersTheFormToLeaveAMessage() {
        // Set before the client is built, so the first chat request is answered as unavailable
        // with this reason.
        server.unavailableReason = "OutsideHours"
        val client = client()
        val unavailable = await("chatUnavailable") as UnavailabilityForm
        assertEquals("OutsideHours", unavailable.session!!.name)
        assertEquals("Leave us a message", unavailable.getIntroText())
        unavailable.form!!.getField("email")!!.value = "ann@example.com"
        unavailable.form!!.getField("message")!!.value = "Please call me back"
        client.submitForm(unavailable.form!!)
        val result = await("formSubmissionResult") as FormRequest
        // formType names the form that the submission came from.
        assertEquals("UnavailabilityForm", result.formType)
        assertEquals("Please call me back", server.lastChat().unavailable["message"])
    }
}
