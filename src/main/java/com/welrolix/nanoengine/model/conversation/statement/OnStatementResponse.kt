package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.nanoengine.model.deserializers.StatementResponseAdapter
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import java.lang.reflect.Type

/**
 * Allows receiving the data object BotStatement from a request via the onResponse handlers (Callback)
 *
 * Provides the returned event (if successful) and any errors that occurred
 */
interface OnStatementResponse : OnDataResponse<BotStatement> {
    /**
     * A new adapter instance is returned on every call.
     */
    override val typeAdapter: Any
        get() = StatementResponseAdapter()

    override val type: Type
        get() = BotStatement::class.java

    /**
     * Both overloads default to doing nothing, so implementers override only the form they need.
     */
    fun onResponse(response: BotStatement) {}
    override fun onResponse(response: Response<BotStatement>) {}

    /**
     * @suppress
     */
    class DefaultStatementResponseHandler : OnStatementResponse

}
