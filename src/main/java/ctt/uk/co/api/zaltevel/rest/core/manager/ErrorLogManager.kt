/*
 * Forwards log messages and exceptions to one replaceable Logger held in the companion object, so
 * callers can log without knowing which logger, if any, is installed. setLogger installs or
 * removes it. Each log call checks for it first and drops the entry when none is set.
 */
package ctt.uk.co.api.zaltevel.rest.core.manager

import androidx.annotation.Keep

class ErrorLogManager {
    interface Logger {
         fun logException(throwable: Throwable)

         fun logMessage(message: String)
    }

    @Keep
    companion object {
        private var logger: ctt.uk.co.api.zaltevel.rest.core.manager.ErrorLogManager.Logger? = null

        fun setLogger(logger: ctt.uk.co.api.zaltevel.rest.core.manager.ErrorLogManager.Logger?) {
            ctt.uk.co.api.zaltevel.rest.core.manager.ErrorLogManager.logger = logger
        }

        fun log(message: String) {
            // The logger is read once into a local, so the null check and the call use the same
            // reference even if setLogger runs in between.
            val logger = ctt.uk.co.api.zaltevel.rest.core.manager.ErrorLogManager.logger
            if (logger != null)
                logger.logMessage(message)

        }

        fun logException(throwable: Throwable) {
            val logger = ctt.uk.co.api.zaltevel.rest.core.manager.ErrorLogManager.logger
            if (logger != null)
                logger.logException(throwable)

        }

        fun logException(message: String, throwable: Throwable) {
            val logger = ctt.uk.co.api.zaltevel.rest.core.manager.ErrorLogManager.logger
            if (logger != null) {
                // With message "Load failed" and a throwable whose message is "timeout", the
                // logger gets "Load failed: timeout" and then the throwable itself.
                if (throwable.message != null)
                    logger.logMessage("$message: ${throwable.message}")
                else
                    logger.logMessage(message)

                logger.logException(throwable)
            }
        }
    }
}
