/*
 * Runs AsyncSession over OkStompClient against a local StompBroker started on a fresh port for
 * each test. The chat.async.url system property points the session at that port. A shared
 * ChatEventListener2 records every callback as a name-and-payload pair, and errors also keep their
 * data. await blocks the test thread until a named callback has been recorded. The broker's
 * visitor state and its agentSay, agentEnd and error hooks let each test act as the agent and
 * check what the visitor side sent. Each started session is reset at the end of its test.
 */
package com.garrilio.async

import android.app.Application
import app.chat.action.UploadRequestInfo
import app.chat.form.EndedReason
import com.garrilio.async.stomp.parser.OkStompClient
import com.garrilio.async.transport.AgentMessageContent
import com.garrilio.async.transport.AsyncDetails
import com.garrilio.async.transport.ChatEventListener2
import com.garrilio.async.transport.ChatMessage
import com.garrilio.async.transport.UserInfo
import com.garrilio.async.transport.agentAnswer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.chat.StompBroker
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Asynchronous messaging (AsyncSession over OkStompClient: the config call, STOMP over a
 * WebSocket, acked sending, agent answers, missed messages, the end) against the stand-in broker
 * (stubs.chat.StompBroker).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AsyncMessagingTest {

    /**
     * lateinit because it is created anew in startBroker before each test and stopped after it.
     */
    private lateinit var broker: StompBroker
    /**
     * Copy-on-write, so await can iterate the list while listener callbacks append to it without a
     * ConcurrentModificationException.
     */
    private val events = CopyOnWriteArrayList<Pair<String, Any?>>()
    private val errors = CopyOnWriteArrayList<Any?>()

    /**
     * Each recorded callback appends one pair: messageReceived and messageArrived keep the
     * presentable text, and error keeps the code, with its data going to errors. operatorChanged
     * records nothing.
     */
    private val recorder = object : ChatEventListener2 {
        override fun onMissedFetched(fetched: Int) { events += "onMissedFetched" to fetched }
        override fun chatEnded(reason: EndedReason) { events += "chatEnded" to reason }
        override fun chatReconnected() { events += "chatReconnected" to null }
        override fun lastReceivedIdUpdate(messageId: String) { events += "lastReceivedIdUpdate" to messageId }
        override fun messageReceived(messageId: String, presentable: String, timeToShow: Long, eventData: String) { events += "messageReceived" to presentable }
        override fun messageArrived(messageId: String, presentable: String, timeToShow: Long, eventData: String) { events += "messageArrived" to presentable }
        override fun operatorChanged(uploadRequest: UploadRequestInfo) {}
        override fun chatStarted() { events += "chatStarted" to null }
        override fun chatCreated() { events += "chatCreated" to null }
        override fun error(code: Int, message: String?, data: Any?) { errors += data; events += "error" to code }
    }

    @Before
    fun startBroker() {
        // Port 0 is passed and the real port is read back through broker.port(), so the URL below
        // always matches the port this broker got.
        broker = StompBroker.start(0)
        System.setProperty("chat.async.url", "http://127.0.0.1:${broker.port()}")
    }

    @After
    fun stopBroker() {
        broker.stop()
    }

    /**
     * Polls every 10 ms for up to 15 s until a callback with this name has been recorded, then
     * returns the payload of the first one. A name therefore resolves once per test; a later
     * callback with the same name is never awaited on its own.
     */
    private fun await(name: String): Any? {
        val end = System.currentTimeMillis() + 15_000
        while (events.none { it.first == name } && System.currentTimeMillis() < end) Thread.sleep(10)
        // A match with a null payload, such as chatStarted, returns null. Only a name that never
        // arrived throws, and its message lists every event seen.
        return events.firstOrNull { it.first == name }?.second ?: if (events.any { it.first == name }) null else throw AssertionError("no $name in $events")
    }

    @Test
    fun chatsWithAnAgentOverStompAndEnds() {
        val user = UserInfo("0000000000000000042")
        // The listener is set before start, so callbacks fired during start-up, such as
        // chatCreated, are not missed.
        val session = AsyncSession(OkStompClient()).apply { setChatListener(recorder) }
        session.start(AsyncDetails("YOUR_KEY", "app-1", user))

        // a new chat is asked for and acked
        await("chatCreated")
        await("chatStarted")
        // Checked on the broker's side, so the visitor must have actually started the chat there,
        // not only in local callbacks.
        assertTrue(broker.visitor(user.userId).chatStarted)
        // The branding text is read from the session after start-up, and the key must resolve to
        // this string with a null fallback.
        assertEquals("You are through to our team", session.getBranding("api#prechat#start", null))

        // missed messages: none yet
        session.fetchMissed()
        // With nothing sent yet, the fetched count is 0.
        assertEquals(0, await("onMissedFetched"))

        // a visitor message is acked, an agent answer arrives
        session.sendChatMessage(null, System.currentTimeMillis(), "Where is my permit?")
        // messageReceived carries the visitor's own text back once the broker has acked it; the
        // next line checks that the broker stored exactly that one message.
        assertEquals("Where is my permit?", await("messageReceived"))
        assertEquals(listOf("Where is my permit?"), broker.visitor(user.userId).messages)
        broker.agentSay(user.userId, "It is on its way")
        assertEquals("It is on its way", await("messageArrived"))
        await("lastReceivedIdUpdate")

        // the visitor ends the chat
        session.endChat(false)
        // endChat(false) from the visitor yields EndedReason.Visitor; agentEnd yields Operator and
        // an error frame yields Disconnected in the tests below.
        assertEquals(EndedReason.Visitor, await("chatEnded"))
        assertTrue(broker.visitor(user.userId).chatFinished)
        session.reset()
    }

    /**
     * apply returns the session itself, already started and past chatStarted, for tests that begin
     * mid-chat.
     */
    private fun started(user: UserInfo) = AsyncSession(OkStompClient()).apply {
        setChatListener(recorder)
        start(AsyncDetails("YOUR_KEY", "app-1", user))
        await("chatStarted")
    }

    @Test
    fun anExistingChatIsResumed() {
        // enabled is set to false before start, yet the session still reaches chatStarted and
        // reports an active chat.
        val details = AsyncDetails("YOUR_KEY", "app-1", UserInfo("0000000000000000046")).apply { enabled = false }
        val session = AsyncSession(OkStompClient()).apply { setChatListener(recorder) }
        session.start(details)
        await("chatStarted")
        assertTrue(session.isChatActive())
        session.reset()
    }

    @Test
    fun aServiceThatIsOffIsReportedAsUnavailable() {
        // With the broker marked unavailable, start reports error code 503 with data
        // "ServiceUnavailable".
        broker.unavailable = true
        AsyncSession(OkStompClient()).apply { setChatListener(recorder) }
            .start(AsyncDetails("YOUR_KEY", "app-1", UserInfo("0000000000000000043")))
        assertEquals(503, await("error"))
        assertEquals("ServiceUnavailable", errorData())
    }

    @Test
    fun theAgentEndsTheChat() {
        val user = UserInfo("0000000000000000044")
        val session = started(user)
        broker.agentEnd(user.userId)
        assertEquals(EndedReason.Operator, await("chatEnded"))
        session.reset()
    }

    @Test
    fun anErrorFrameEndsTheChatAsDisconnected() {
        val user = UserInfo("0000000000000000045")
        val session = started(user)
        // A 404 error frame for this visitor arrives as an error whose data is
        // "stomp_server_not_found", and is then followed by chatEnded with Disconnected.
        broker.error(user.userId, 404, "Exception")
        await("error")
        assertEquals("stomp_server_not_found", errorData())
        assertEquals(EndedReason.Disconnected, await("chatEnded"))
        session.reset()
    }

    @Test
    fun agentAnswersAreHeldAgainOnceAPausedManagerIsActivated() {
        // pause then activate, in that order; an agent answer passed to filterIncoming then comes
        // back as null, so it is held instead of passed on.
        val manager = MessageSendingManager().apply { pause(); activate() }
        assertNull(manager.filterIncoming(ChatMessage(agentAnswer, AgentMessageContent())))
    }

    /**
     * Only the error callback appends to errors, so this is the data of the first error reported,
     * or null if none was.
     */
    private fun errorData() = errors.firstOrNull()
}
