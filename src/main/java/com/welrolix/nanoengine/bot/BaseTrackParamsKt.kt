/*
 * Builds tracking parameters from a BotAccount by filling a new AiTrackParams with its base URI,
 * HTTP headers, knowledge base name and account name.
 */
package com.welrolix.nanoengine.bot

import com.welrolix.sdkcore.model.AiTrackParams
import com.welrolix.sdkcore.model.BaseTrackParams

fun BotAccount.getBaseTrackParams() : BaseTrackParams {

    return AiTrackParams().also { params ->
        params.baseUri = getBaseUri()
        params.headers = httpHeaders as MutableMap<String, String>
        params.kbName = knowledgeBase
        params.accountName = account
    }
}
