package uk.co.ellazo.zaltevel.rest.core.manager

import androidx.annotation.Keep
import app.account.model.EnvironmentConfig

class EnvironmentLoader private constructor() {

    private var environment: EnvironmentConfig? = null

    /**
     * Throws until setEnvironment gets a non-null value, and again after it is set back to null.
     */
    val default: EnvironmentConfig
        get() = environment ?:
                throw RuntimeException("Environment must be set before interacting with API.")

    fun setEnvironment(environment: EnvironmentConfig?) {
        this.environment = environment
    }

    @Keep
    companion object {

        /**
         * A single instance, created with the companion.
         */
        private val INSTANCE = EnvironmentLoader()

        @Keep
        @JvmStatic
        val instance: EnvironmentLoader
            get() = INSTANCE
    }
}
