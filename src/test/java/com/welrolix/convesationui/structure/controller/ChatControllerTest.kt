/*
 * Builds a ChatController for an activity, runs one bot chat through it against a local BotServer,
 * and checks a rendering rule of HtmlSpanHandler. The controller first fetches its configuration
 * and hands the host a chat fragment through ChatLoadedListener. Once that fragment is on screen
 * the chat starts, and a posted question comes back as chat elements. The chat then ends and the
 * controller is destroyed. Three listeners record what happens along the way: chat states, errors
 * and received elements.
 */
package com.welrolix.convesationui.structure.controller

import android.app.Application
import android.graphics.Color
import android.os.Looper
import android.text.style.ForegroundColorSpan
import androidx.fragment.app.FragmentActivity
import app.chat.action.ScopedState
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.history.ChatElementListener
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.conversation.statement.SourcedStatement
import com.welrolix.sdkcore.utils.HtmlSpanHandler
import com.welrolix.sdkcore.utils.SdkError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.chat.BotServer

/**
 * The chat controller runs a bot chat in its chat window against the knowledge-base
 * stand-in (stubs.chat.BotServer): build, start, post, end.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatControllerTest {

    private lateinit var server: BotServer
    private lateinit var account: BotAccount

    /**
     * State names from onChatStateChanged in arrival order; the test looks for "started" and
     * "idle".
     */
    private val states = mutableListOf<String>()
    /**
     * Every SdkError the controller reports; the lifecycle test requires this list to still be
     * empty at its end.
     */
    private val errors = mutableListOf<SdkError>()
    private val received = mutableListOf<StorableChatElement>()

    /**
     * Only state changes and errors are recorded; the link, phone and upload callbacks do nothing.
     */
    private val events = object : ChatEventListener {
        override fun onUrlLinkSelected(url: String) {}
        override fun onPhoneNumberSelected(phoneNumber: String) {}
        override fun onUploadFileRequest() {}
        override fun onChatStateChanged(stateEvent: ScopedState) {
            states += stateEvent.state
        }
        override fun onError(error: SdkError) {
            errors += error
        }
    }

    private val elements = object : ChatElementListener {
        override fun onReceive(item: StorableChatElement) {
            received += item
        }
    }

    @Before
    fun startServer() {
        server = BotServer.start(0)
        account = BotAccount("YOUR_API_KEY", "YOUR_ACCOUNT_NAME", "YOUR_KNOWLEDGE_BASE")
        account.host = server.url()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs main-looper tasks until the condition holds (responses are delivered on the main thread). */
    private fun idleUntil(done: () -> Boolean) {
        // Gives up silently after 10 s, leaving the failure to the assertion that follows.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun botChatStartsAnswersAndEnds() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // Set by the load callback; the test reads both its error and its fragment.
        var loaded: FragmentResult? = null
        val controller = ChatController.Builder(activity)
            .chatEventListener(events)
            .chatElementListener(elements)
            .build(account, object : ChatLoadedListener {
                override fun onComplete(result: FragmentResult) {
                    loaded = result
                }
            })

        // the configuration is fetched, then the app shows the chat window it is handed
        idleUntil { loaded != null }
        // A null error means loading succeeded, so the fragment below can be shown.
        assertEquals(null, loaded!!.error)
        // The chat starts only once the host shows the fragment it was handed; until this commit,
        // "started" does not appear in states.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, loaded!!.fragment).commit()

        idleUntil { "started" in states }
        assertTrue(errors.toString(), "started" in states)
        assertTrue(controller.hasOpenChats())
        assertTrue(controller.isActive())

        controller.post(SourcedStatement("How do I extend my parking session?"))
        idleUntil { received.any { it.text.contains("tap Extend") } }
        // The failure message lists every received element's text.
        assertTrue(received.map { it.text }.toString(), received.any { it.text.contains("tap Extend") })

        controller.endChat(false)
        // Ending is asynchronous, so the test waits for hasOpenChats to turn false; states must
        // also have passed through "idle" by then.
        idleUntil { !controller.hasOpenChats() }
        assertFalse(controller.hasOpenChats())
        assertTrue(states.toString(), "idle" in states)

        // destruct sets the flag that getWasDestructed reports.
        controller.destruct()
        assertTrue(controller.getWasDestructed())
        // Checked last, so an error reported at any step of the chat fails the test.
        assertTrue(errors.toString(), errors.isEmpty())
    }

    @Test
    fun aColouredAnswerStaysColouredAfterALinkInIt() {
        // an answer's text as the chat window's bubbles render it
        val text = HtmlSpanHandler.getSpannedHtml(
            "<span style=\"color:#ff0000\">Open <a href=\"https://example.com/sessions\">your sessions</a> and tap Extend.</span>")!!

        // With the rendered text "Open your sessions and tap Extend.", "tap Extend." starts at 23,
        // so end = 23 + 11 = 34, the end of the sentence.
        val end = text.indexOf("tap Extend.") + "tap Extend.".length
        val colours = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        // The red span must start at 0 and reach at least end, so its colour also covers the words
        // after the link. Color.RED is opaque #ff0000, so it matches the inline style.
        assertTrue(colours.joinToString { "${text.getSpanStart(it)}-${text.getSpanEnd(it)}" },
            colours.any { it.foregroundColor == Color.RED && text.getSpanStart(it) == 0 && text.getSpanEnd(it) >= end })
    }
}
