package app.chat.form

/**
 * The raw key is kept as given, and the timestamp and suffix are derived once here.
 */
open class SessionKey protected constructor(session: String) {
    val key: String
    val timestamp: Long
    val suffix: String?

    init {
        this.key = session

        val (timestamp, suffix) = parseKey(session)

        this.timestamp = timestamp
        this.suffix = suffix
    }

    companion object {
        // Splits the key on ':' (trailing empty tokens dropped): first token is the timestamp, fourth the suffix
        @JvmStatic
        fun parseKey(session: String): Pair<Long, String?> {
            val array = Regex(":").split(session)
            val tokens = array.take(array.indexOfLast { it.isNotEmpty() } + 1).toTypedArray()
            // For example, "12:a:b:c" gives (12, "-c"). A non-numeric first token gives 0, and
            // fewer than four tokens give null.
            return (tokens.getOrNull(0)?.toLongOrNull() ?: 0L) to if (tokens.size < 4) null else "-${tokens[3]}"
        }
    }
}
