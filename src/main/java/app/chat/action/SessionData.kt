/*
 * Holds session identifiers in a string-keyed map, each written through its own setter.
 */
package app.chat.action

class SessionData{
    /**
     * Setters index this array as 0 chatId, 1 accountId, 2 clientId, 3 visitorId, 4 serverSet, so
     * reordering it misroutes values.
     */
    private val properties = arrayOf("chatId", "accountId", "clientId", "visitorId", "serverSet")
    /**
     * Every key is present from construction.
     */
    val values = mutableMapOf<String, Any>(
        "clientId" to "",
        "chatId" to "",
        "accountId" to "",
        "serverSet" to "",
        "visitorId" to ""
    )

    fun setAccountId(accountId: String) {
        values[properties[1]] = accountId
    }

    fun setChatId(chatId: String) {
        values[properties[0]] = chatId
    }

    fun setClientId(clientId: String) {
        values[properties[2]] = clientId
    }

    fun setServerSet(serverSet: String) {
        values[properties[4]] = serverSet
    }

    fun setVisitorId(visitorId: String) {
        values[properties[3]] = visitorId
    }
}
