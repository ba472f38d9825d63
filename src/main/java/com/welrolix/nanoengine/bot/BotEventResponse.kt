package com.welrolix.nanoengine.bot

import com.welrolix.sdkcore.model.TrackParamsConstants

/**
 * Tracks how the bot answered a query ("MESSAGE - Bot Query").
 */
class BotEventResponse : BotEvent(TrackParamsConstants.TrackKeys.BOT_QUERY) {

    var answerReadUp: String? by paramsDelegate
    var questionLength: String? by paramsDelegate
    var answerLength: String? by paramsDelegate
    var answerCount: String? by paramsDelegate
    var answerType: String? by paramsDelegate
}
