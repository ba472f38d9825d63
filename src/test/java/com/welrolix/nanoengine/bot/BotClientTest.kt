/*
 * Calls the bot client's conversation, statement, configuration and feedback requests against a
 * local BotServer. It also checks the configuration parser directly. Each request test calls
 * BotEngineHolder.initializeConversation first and then uses the access it returns or
 * BotEngineHolder.API. Answers arrive through callbacks on the main looper, so each test polls
 * with idleUntil. Two tests replace the network with HttpRequest.overrideConnect or parse JSON
 * directly with Gson and ConfigurationDeserializer.
 */
package com.welrolix.nanoengine.bot

import android.app.Application
import android.net.Uri
import android.os.Looper
import com.google.gson.GsonBuilder
import com.welrolix.nanoengine.SdkConfig
import com.welrolix.nanoengine.channel.ApprovalResponse
import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.deserializers.ConfigurationDeserializer
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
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
import stubs.chat.BotServer

/**
 * The bot client against the knowledge-base stand-in (stubs.chat.BotServer).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BotClientTest {

    private lateinit var server: BotServer
    private lateinit var account: BotAccount

    @Before
    fun startServer() {
        server = BotServer.start(0)
        account = BotAccount("YOUR_API_KEY", "YOUR_ACCOUNT_NAME", "YOUR_KNOWLEDGE_BASE")
        account.host = server.url()
    }

    @After
    fun stopServer() {
        // The static override set by one test is cleared here, so it cannot leak into later tests.
        HttpRequest.overrideConnect = null
        server.stop()
    }

    /** Runs main-looper tasks until the condition holds (responses are delivered on the main thread). */
    private fun idleUntil(done: () -> Boolean) {
        // Stops after 10 s even if the condition never held; the test's next assertion then
        // reports it.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Records whichever callback fires. Tests wait until either field is set, so both success and
     * failure end the wait.
     */
    private class Answer : OnStatementResponse {
        var statement: BotStatement? = null
        var error: SdkError? = null

        override fun onResponse(response: Response<BotStatement>) {
            statement = response.data
        }

        override fun onError(error: SdkError) {
            this.error = error
        }
    }

    @Test
    fun createsConversationAndAnswersStatementFromKnowledgeBase() {
        // initializeConversation comes before any other call in every request test; this one also
        // keeps the access it returns.
        val access = BotEngineHolder.initializeConversation(account)

        access.createConversation(account)
        // The conversation id is filled in asynchronously on the shared account, and the statement
        // below is posted only after it exists.
        idleUntil { account.info.id.isNotEmpty() }
        assertTrue("conversation id", account.info.id.isNotEmpty())

        val answer = Answer()
        access.postStatement(StatementRequest("How do I extend my parking session?"), answer)
        idleUntil { answer.statement != null || answer.error != null }

        assertNull(answer.error)
        val statement = answer.statement!!
        assertEquals(102L, statement.articleId)
        assertTrue(statement.text, statement.text.contains("tap Extend"))
        // The answer must come from knowledge-base article 102 and have feedback enabled.
        assertTrue(statement.feedbackEnabled)
    }

    @Test
    fun statementOutsideAConversationIsAConversationError() {
        // No createConversation call here, so the statement is posted without a conversation id.
        val access = BotEngineHolder.initializeConversation(account)

        val answer = Answer()
        access.postStatement(StatementRequest("How do I pay for parking?"), answer)
        idleUntil { answer.statement != null || answer.error != null }

        val error = answer.error
        assertNotNull(error)
        // The server's not-found reply is mapped to SdkError.NotFoundError and flagged as a
        // conversation error.
        assertEquals(SdkError.NotFoundError, error!!.errorCode)
        assertTrue(error.toString(), error.isConversationError())
    }

    @Test
    fun widgetConfigurationBringsTheFaqGroups() {
        BotEngineHolder.initializeConversation(account)

        var config: SdkConfig? = null
        BotEngineHolder.API.fetchConfiguration(object : OnDataResponse.DefaultDataResponse<SdkConfig>() {
            override fun onResponse(response: Response<SdkConfig>) {
                config = response.data
            }
        })
        idleUntil { config != null }

        // single() requires exactly one FAQ group; its persistent options carry the three
        // questions in server order.
        val faq = config!!.faqGroups!!.single().toStatementResponse()
        assertEquals(listOf("How do I pay for parking?", "How do I extend a parking session?", "How do I add a vehicle?"),
            faq.persistentOptions.map { it.text })
        assertNull(config!!.welcomeArticleId)
    }

    @Test
    fun widgetConfigurationWithFaqDataOfAnotherFormLoads() {
        BotEngineHolder.initializeConversation(account)
        // Every request now returns this body, in which faqData is the string "none" rather than
        // groups, and loading must still finish with initialText read.
        HttpRequest.overrideConnect = { Response<ByteArray>(it, """{"initialText":"Hello","faqData":"none"}""".toByteArray()) }

        var config: SdkConfig? = null
        BotEngineHolder.API.fetchConfiguration(object : OnDataResponse.DefaultDataResponse<SdkConfig>() {
            override fun onResponse(response: Response<SdkConfig>) {
                config = response.data
            }
        })
        idleUntil { config != null }

        assertEquals("Hello", config?.initialText)
    }

    @Test
    fun feedbackSendsItsCategory() {
        BotEngineHolder.initializeConversation(account)

        var sentUrl: String? = null
        // The fourth argument, "wrongAnswer", must reach the request URL as the feedbackText query
        // parameter.
        BotEngineHolder.API.postFeedback("", 102L, "negative", "wrongAnswer", null, "", object : OnDataResponse.DefaultDataResponse<ApprovalResponse>() {
            override fun onResponse(response: Response<ApprovalResponse>) {
                // The response exposes the request that produced it, which lets the test read the
                // exact URL that was sent.
                sentUrl = response.request.url
            }
        })
        idleUntil { sentUrl != null }

        assertEquals("wrongAnswer", Uri.parse(sentUrl).getQueryParameter("feedbackText"))
    }

    @Test
    fun widgetConfigurationWithFeedbackTranslationsOnlyLoads() {
        // read as fetchConfiguration reads the widget configuration
        val gson = GsonBuilder().registerTypeAdapter(SdkConfig::class.java, ConfigurationDeserializer()).create()
        // The JSON has no faqData at all, only a feedback dictionary, and parsing must still
        // succeed.
        val config = gson.fromJson("""{"initialText":"Hello","languageDictionary":{"feedback":{"thanks":"Thank you"}}}""", SdkConfig::class.java)

        assertEquals("Hello", config.initialText)
        // Entries under languageDictionary.feedback end up in feedbackConfiguration.dictionary
        // under their own keys.
        assertEquals("Thank you", config.feedbackConfiguration.dictionary["thanks"])
    }
}
