package com.welrolix.nanoengine.bot

/**
 * The entities sent when the account's conversation is created: the values the conversation starts
 * with and the names of those the app can supply when the bot asks for them.
 */
class AccountEntities {

    var missingEntities: Array<String> = arrayOf()

    var initializationEntities: Map<String, String> = mapOf()

    /**
     * The entities of one type as a query value: names joined by commas, values as name:value
     * pairs, e.g. "a:1,b:2". An unknown type gives "".
     */
    fun joinToString(@BotAccount.EntitiesType entitiesType: String): String = when (entitiesType) {
        BotAccount.InitializationEntities -> initializationEntities.map { "${it.key}:${it.value}" }.joinToString(",")
        BotAccount.MissingEntities -> missingEntities.joinToString(",")
        else -> ""
    }
}
