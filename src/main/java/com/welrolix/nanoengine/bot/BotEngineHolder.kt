/*
 * Keeps one process-wide holder of the engine built from a BotAccount and hands out accessors to
 * it. initializeConversation must run first: each call replaces any earlier holder with a new
 * engine, and API, instance() and internalAccess all read the latest holder. Accessors keep only
 * weak references to the engine. If a later call replaces the holder and the old engine is then
 * collected, calls on old accessors post nothing and return default statuses.
 */
package com.welrolix.nanoengine.bot

import com.welrolix.nanoengine.InternalNanoAccess
import com.welrolix.nanoengine.NanoAccess
import com.welrolix.nanoengine.exception.NRInitilizationException
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.sdkcore.model.StatementPostStatus
import java.lang.ref.WeakReference
import kotlin.UninitializedPropertyAccessException

class BotEngineHolder private constructor(account:BotAccount) {

    companion object Instance {
        private lateinit var welrolix: BotEngineHolder

        @JvmStatic
        fun initializeConversation(account: BotAccount): NanoAccess {

            welrolix = BotEngineHolder(account)
            return WeakEngineAccess(welrolix.engine)
        }

        /**
         * This getter reads the lateinit property directly instead of going through instance(), so
         * using it before initializeConversation throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        val API get() = welrolix.engine

        /**
         * Converts the lateinit failure into NRInitilizationException, so internalAccess fails
         * with the SDK's own exception before initialization.
         */
        @JvmStatic
        internal fun instance() = try {
            welrolix
        } catch (e: UninitializedPropertyAccessException) {
            throw NRInitilizationException("Acme access before initialization")
        }

        /**
         * Builds a new InternalAccess on every read.
         */
        @JvmStatic
        val internalAccess: InternalAccess
            get() {
                return InternalAccess(instance().engine)
            }
    }

    internal val engine = WelrolixApi(account)

    private var sessionId: String? = null

    open class WeakEngineAccess(engine: WelrolixApi) : NanoAccess {
        /**
         * Weak, so an accessor does not keep an engine alive after the holder replaces it; every
         * call checks get() first.
         */
        internal var engineRef: WeakReference<WelrolixApi> = WeakReference(engine)

        override fun createConversation(account: BotAccount) =
            engineRef.get()?.createConversation(account.accountEntities) ?: Unit

        /**
         * The returned status carries the statement's timestamp only when the engine was reachable
         * and the statement was posted; otherwise it is a default status.
         */
        override fun postStatement(
            statement: StatementRequest,
            onStatementResponse: OnStatementResponse?
        ): StatementPostStatus =
            engineRef.get()?.let {
                it.post(statement.callback(onStatementResponse))
                StatementPostStatus(timestamp = statement.timestamp)
            } ?: StatementPostStatus()

    }

    class InternalAccess(engine: WelrolixApi) : WeakEngineAccess(engine), InternalNanoAccess {
        override fun postPostbackRequest(
            quickOption: StatementOption,
            onStatementResponse: OnStatementResponse?
        ): StatementPostStatus {
            return StatementPostStatus()
        }

        override fun postArticleIdRequest(articleId: String, onStatementResponse: OnStatementResponse?): StatementPostStatus {
            return engineRef.get()?.let {
                it.sendArticleId(articleId, onStatementResponse)
                StatementPostStatus()
            } ?: StatementPostStatus()
        }

        override val accountParams
            get() = engineRef.get()?.account ?: BotAccount("")
    }

}
