/*
 * Exercises the visitor chat client end to end against LiveAgentServer. It covers session start,
 * the pre-chat form, agent and visitor messages, a file upload, ending a chat, an unknown account,
 * a retry after a refused start, a stream answer that is not JSON and an oversized file.
 * startServer points both the chat URL and the upload URL at the same local server. The recorder
 * logs every listener callback with its main argument into events. await idles Robolectric's main
 * looper while it polls, so work posted there can run. The last two tests skip the client and
 * drive SessionInfo with ChatStreamConnection, or the uploader, directly.
 */
package app.chat

import android.Manifest
import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.chat.action.BoldLiveUploader
import app.chat.action.FileUploadInfo
import app.chat.action.FormRequest
import app.chat.action.UploadRequestInfo
import app.chat.action.UploadResult2
import app.chat.connection.ChatStreamConnection
import app.chat.form.ChatCallbacks
import app.chat.form.ChatConfig
import app.chat.form.SessionInfo
import chat.forms.PostChatForm
import chat.forms.PreChatForm
import chat.forms.UnavailabilityForm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.sun.net.httpserver.HttpServer
import stubs.chat.LiveAgentServer
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The live-agent visitor client (BelneTraClient over BelneTraSession, its REST calls, the
 * chat's HTTP event stream and the file upload) against the stand-in server (stubs.chat.LiveAgentServer).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveAgentClientTest {

    private lateinit var server: LiveAgentServer
    /**
     * Written from client threads and the main looper and read by the test thread, which is why it
     * is a CopyOnWriteArrayList.
     */
    private val events = CopyOnWriteArrayList<Pair<String, Any?>>()

    /** Records what the client reports, by callback name. */
    private val recorder = object : ChatEventListener2 {
        override fun visitorInfoUpdated() { events += "visitorInfoUpdated" to null }
        override fun chatAccepted(chatId: Long, operator: UploadRequestInfo) { events += "chatAccepted" to operator }
        override fun chatCreated(prechatForm: PreChatForm?) { events += "chatCreated" to prechatForm }
        override fun chatEnded(postChatForm: PostChatForm?) { events += "chatEnded" to postChatForm }
        override fun chatUnavailable(offlineForm: UnavailabilityForm?) { events += "chatUnavailable" to offlineForm }
        override fun formSubmissionResult(data: FormRequest) { events += "formSubmissionResult" to data }
        override fun operatorTyping(flag: Boolean) { events += "operatorTyping" to flag }
        override fun queuePositionUpdate(newQueuePosition: Int, isInQueue: Boolean) { events += "queuePositionUpdate" to newQueuePosition }
        override fun messageReceived(messageId: String, presentable: String, timeToShow: Long, eventData: String) { events += "messageReceived" to messageId }
        override fun messageArrived(messageId: String, presentable: String, timeToShow: Long, eventData: String) { events += "messageArrived" to presentable }
        override fun operatorChanged(uploadRequest: UploadRequestInfo) { events += "operatorChanged" to uploadRequest }
        override fun chatStarted() { events += "chatStarted" to null }
        // Both chatCreated overloads record under the same name. This one records null, and await
        // still counts it, which matters for await("chatCreated", 2).
        override fun chatCreated() { events += "chatCreated" to null }
        override fun error(code: Int, message: String?, data: Any?) { events += "error" to code }
    }

    @Before
    fun startServer() {
        server = LiveAgentServer.start(0)
        System.setProperty("chat.live.url", "http://127.0.0.1:${server.port()}")
        // Uploads go to the same local server as the chat calls.
        System.setProperty("chat.upload.url", "http://127.0.0.1:${server.port()}")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * Waits up to 15 s until at least count events carry this name, idling the main looper on each
     * round. It returns the argument of the count-th such event. If that argument is null but
     * enough events have arrived, it returns null; it throws only on timeout. For example,
     * await("chatCreated", 2) after a single chatCreated keeps polling until a second one is
     * recorded.
     */
    private fun await(name: String, count: Int = 1): Any? {
        val end = System.currentTimeMillis() + 15_000
        while (events.count { it.first == name } < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return events.filter { it.first == name }.getOrNull(count - 1)?.second
            ?: if (events.count { it.first == name } >= count) null else throw AssertionError("no $name in $events")
    }

    @Test
    fun chatsWithAnAgentSendsAFileAndEndsWithThePostChatForm() {
        // This test passes IncludeBrandingValues as a session option; the others pass an empty
        // map.
        val client = BelneTraClient().apply { listenerRef = WeakReference(recorder) }
            .startSession(RuntimeEnvironment.getApplication(), "12345:67:secret", mapOf("IncludeBrandingValues" to "true"))
            .requestChat()

        // the pre-chat form comes first; submitting it starts the chat
        val preChat = await("chatCreated") as PreChatForm
        preChat.form!!.getField("first_name")!!.value = "Ann"
        preChat.form!!.getField("email")!!.value = "ann@example.com"
        client.submitForm(preChat.form!!)
        await("chatStarted")
        val chat = server.lastChat()
        // The server received exactly the two typed fields.
        assertEquals(mapOf("first_name" to "Ann", "email" to "ann@example.com"), chat.preChat)

        // an agent answers and writes; the visitor's message comes back with its id
        server.agentAnswer(chat.id, "Sam")
        assertEquals("Sam", (await("chatAccepted") as UploadRequestInfo).name)
        // sendMessage returns the message id, and messageReceived is expected to report that same
        // id as a string.
        val sentId = client.sendMessage("My ticket is wrong")
        assertEquals(sentId.toString(), await("messageReceived"))
        server.agentSay(chat.id, "Let me check that")
        assertEquals("Let me check that", await("messageArrived"))
        // The server's list of visitor messages holds only the visitor's own line, not the
        // agent's.
        assertEquals(listOf("My ticket is wrong"), chat.visitorMessages)

        // a file goes to the upload server and is registered with the chat
        var upload: UploadResult2? = null
        // size is set by hand to match the seven bytes of content.
        val file = FileUploadInfo().apply { content = "receipt".toByteArray(); size = 7 }
        // client.chatInfo ties the upload to the running chat. The callback's result is polled
        // below with the looper idled, the same way await does it.
        BoldLiveUploader().startUpload(file, client.chatInfo, null) { upload = it }
        val end = System.currentTimeMillis() + 15_000
        while (upload == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertNull(upload!!.error)
        // The server registered exactly one file with the chat.
        assertEquals(1, chat.files.size)

        // the visitor ends the chat and gets the post-chat form
        client.endChat()
        val postChat = await("chatEnded") as PostChatForm
        assertTrue(chat.ended)
        assertNotNull(postChat.form!!.getField("custom_resolved"))
        client.destruct()
    }

    @Test
    fun anUnknownAccountIsReportedAndNoChatStarts() {
        // With this key, the server answers 401 and creates no chat.
        BelneTraClient().apply { listenerRef = WeakReference(recorder) }
            .startSession(RuntimeEnvironment.getApplication(), "999:67:secret", emptyMap())
            .requestChat()
        assertEquals(401, await("error"))
        assertNull(server.lastChat())
    }

    @Test
    fun aChatAskedForAgainAfterAFailedStartComes() {
        val client = BelneTraClient().apply { listenerRef = WeakReference(recorder) }
            .startSession(RuntimeEnvironment.getApplication(), "12345:67:secret", emptyMap())
            .requestChat()
        val preChat = await("chatCreated") as PreChatForm
        // the server turns the start down; the visitor asks for a chat again
        server.accounts.remove(12345L)
        client.submitForm(preChat.form!!)
        assertEquals(401, await("error"))
        // the session reports the error before it drops the failed chat; ask again once it has
        val end = System.currentTimeMillis() + 15_000
        // requestChat is called again only once chatInfo is back to null, meaning the failed chat
        // has been dropped.
        while (client.chatInfo != null && System.currentTimeMillis() < end) Thread.sleep(10)
        server.accounts.add(12345L)
        client.requestChat()
        // This is the second chatCreated; the first came before the refused start.
        assertNotNull(await("chatCreated", 2))
    }

    @Test
    fun aStreamAnswerThatIsNotJsonMarksTheChatConnectionLost() {
        // a chat the server created; its stream host answers with a page instead of a list of events
        var chat: ChatConfig? = null
        val session = SessionInfo("12345:67:secret")
        // Calls SessionInfo directly. The dynamic proxy implements ChatCallbacks, captures the
        // ChatConfig from onChatCreated and returns null for every method.
        session.requestChat(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ChatCallbacks::class.java)) { _, method, args ->
            if (method.name == "onChatCreated") chat = args[1] as ChatConfig
            null
        } as ChatCallbacks, null)
        // A second local server that answers every path with 200 and an HTML page. A length of 0
        // in sendResponseHeaders means a chunked body of any length.
        val page = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write("<html>busy</html>".toByteArray()) } }
            start()
        }
        val end = System.currentTimeMillis() + 15_000
        // Both waits share end, so together they take at most 15 s.
        while (chat == null && System.currentTimeMillis() < end) Thread.sleep(10)
        // Only the constructor is called, yet the test then waits for isConnectionLost, so
        // building the connection is expected to be enough to start reading the stream.
        ChatStreamConnection("http://127.0.0.1:${page.address.port}/stream", session, chat!!, chat!!)
        while (!chat!!.isConnectionLost && System.currentTimeMillis() < end) Thread.sleep(10)
        page.stop(0)
        assertTrue(chat!!.isConnectionLost)
    }

    @Test
    fun aFileOver25MbFailsBeforeAnyUpload() {
        var upload: UploadResult2? = null
        // One byte over 25 MiB: 25 × 1024 × 1024 + 1 = 26,214,401 bytes, with no content set.
        val file = FileUploadInfo().apply { size = 25 * 1024 * 1024 + 1 }
        // An empty SessionData is used, and the result is expected to carry reason 413 without any
        // server being involved.
        BoldLiveUploader().startUpload(file, app.chat.action.SessionData(), null) { upload = it }
        val end = System.currentTimeMillis() + 5_000
        while (upload == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals("413", upload!!.error!!.reason)
    }
}
