/*
 * A process-wide holder for one optional Logger; log and logError do nothing until setLogger is
 * given a non-null logger, and passing null turns logging off again.
 */
package uk.co.ellazo.zaltevel.rest.core.manager

object Logging {

    private var logger: Logger? = null

    @JvmStatic
    fun setLogger(logger: Logger?) {
        this.logger = logger
    }

    @JvmStatic
    fun log(message: String) {
        logger?.logMessage(message)
    }

    @JvmStatic
    fun logError(message: String, throwable: Throwable) {

        logger?.let {

            // When the throwable has a message, it is added after a colon; the throwable itself is
            // always sent on to logException.
            if (throwable.message != null) {
                it.logMessage(message + ": " + throwable.message)
            } else {
                it.logMessage(message)
            }
            it.logException(throwable)
        }
    }

    interface Logger {

        fun logMessage(message: String)

        fun logException(throwable: Throwable)
    }
}
