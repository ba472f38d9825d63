package uk.co.ellazo.zaltevel.rest.core.manager

import androidx.annotation.Keep
import app.account.model.EnvironmentConfig

class EnvironmentLoader private constructor() {

    private var config: EnvironmentConfig? = null

    /**
     * Throws until an environment is set.
     */
    var environment: EnvironmentConfig
        get() = config ?:
                throw RuntimeException("Environment must be set before interacting with API.")
        set(environment) {
            this.config = environment
        }

    @Keep
    companion object {

        /**
         * A single instance, created with the companion.
         */
        private val INSTANCE = EnvironmentLoader()

        @Keep
        @JvmStatic
        fun getInstance(): EnvironmentLoader = INSTANCE

        /**
         * The same single instance, under the name the Java callers use.
         */
        @JvmStatic
        fun getDefault(): EnvironmentLoader = INSTANCE
    }
}
