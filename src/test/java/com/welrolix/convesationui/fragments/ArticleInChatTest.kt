/*
 * Fetches a bot answer through ChatController from a local BotServer and opens its article in an
 * ArticleFragment. The ArticleViewModel is wired as a host would wire it: onPostRequest is
 * forwarded to the engine, and onEvent is collected. The test then reads the HTML the fragment
 * loaded into its WebView. It finally follows an article link through the WebView's client and
 * checks the ChatAction that comes out. Server responses arrive on the main looper, so every wait
 * drives that looper with idleUntil.
 */
package com.welrolix.convesationui.fragments

import android.app.Application
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.chat.action.ChatAction
import app.resources.ViewIds
import com.welrolix.convesationui.bot.ChatController
import com.welrolix.convesationui.structure.providers.ArticleUIProvider
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.nanoengine.model.conversation.statement.SourcedStatement
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener
import org.junit.After
import org.junit.Assert.assertEquals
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
 * A knowledge-base article opened inside the chat, fetched from the bot stand-in
 * (stubs.chat.BotServer) the way the bot chat wires the article page to its engine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ArticleInChatTest {

    /**
     * Recreated in startServer before each test and stopped in stopServer after it.
     */
    private lateinit var server: BotServer
    private lateinit var account: BotAccount

    @Before
    fun startServer() {
        server = BotServer.start(0)
        account = BotAccount("YOUR_API_KEY", "YOUR_ACCOUNT_NAME", "YOUR_KNOWLEDGE_BASE")
        // Pointing the account's host at the local server makes the engine send its requests
        // there.
        account.host = server.url()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs main-looper tasks until the condition holds (responses are delivered on the main thread). */
    private fun idleUntil(done: () -> Boolean) {
        // The loop gives up after 10 s without failing; a condition that never became true then
        // fails in the assertion that follows.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // idle() runs every task queued on the main looper so far. The short sleep then gives
            // background network work time to post more tasks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun articleIsFetchedAndShownAndItsLinksGoBackToTheChat() {
        val engine = ChatController(account)
        val answers = mutableListOf<BotStatement>()
        engine.setListener(object : EventListener {
            override fun handleEvent(name: String, event: Event) {
                // Only "message" events are kept, and their data is cast to BotStatement, so
                // answers holds the bot's replies in order.
                if (name == "message") answers += event.data as BotStatement
            }
        })
        engine.startChat(SourcedStatement("How do I extend my parking session?"))
        idleUntil { answers.isNotEmpty() }
        // single() also fails if the engine sent more than one reply to the question.
        val answer = answers.single()
        assertEquals(102L, answer.articleId)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val events = mutableListOf<Event>()
        // The model is scoped to the activity, so the fragment sees these fields only if it takes
        // the model from its activity.
        ViewModelProvider(activity)[ArticleViewModel::class.java].apply {
            articleUIProvider = ArticleUIProvider(activity)
            // the answer whose article the user opens
            articleResponse = answer
            isArticle = true
            // as BotChatUIHandler does when it opens an article
            onPostRequest.observe(activity) { it?.let { pair -> engine.postRequest(pair.first, pair.second) } }
            onEvent.observe(activity) { it?.let { event -> events += event } }
        }

        val fragment = ArticleFragment.create()
        // The fragment is added to the activity's content view, and the view lookups below need
        // its view, so the test waits until it exists.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit()
        idleUntil { fragment.view != null }

        val webView = fragment.requireView().findViewById<WebView>(ViewIds.article_webview)
        // The page is loaded with loadDataWithBaseURL; Robolectric's shadow records the last such
        // call, which stays null until the article has been fetched.
        idleUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }

        // the page shows the article's body, with the chat's style sheet
        val page = shadowOf(webView).lastLoadDataWithBaseURL.data
        assertTrue(page, page.contains("Open the active session on the home screen and tap Extend."))
        // The article body is wrapped in a full HTML document that opens with the chat's style
        // block.
        assertTrue(page.startsWith("<!DOCTYPE html><html><Style>"))
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(ViewIds.article_webview).visibility)

        // a link to another article closes the page and asks the chat for that article
        val handled = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "nanoreplinkid://103")
        idleUntil { events.isNotEmpty() }

        assertTrue(handled)
        val event = events.single() as ChatAction
        assertEquals("linked_article", event.action)
        // The number from the link reaches the chat as a Long in a ChatAction of type
        // "linked_article".
        assertEquals(103L, event.data)
    }
}
