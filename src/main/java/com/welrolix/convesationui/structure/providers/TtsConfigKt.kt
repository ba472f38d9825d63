/*
 * Exposes a single TtsConfig on SdkConfig and keeps two hooks that replace the connect step of
 * multipart and plain HTTP requests. Each hook sets timeouts, method, headers and body on the
 * request's connection, reads the body only when no error was found, and turns any exception or
 * OutOfMemoryError into a Response error instead of throwing.
 */
package com.welrolix.convesationui.structure.providers

import com.welrolix.convesationui.structure.components.TtsConfig
import com.welrolix.nanoengine.SdkConfig
import com.welrolix.sdkcore.utils.getError
import com.welrolix.sdkcore.utils.toNRError
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.MultipartRequest
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.network.read

/**
 * Created on first access and then shared, so every SdkConfig returns the same TtsConfig instance.
 */
private val ttsConfigLazy: Lazy<TtsConfig> = lazy{TtsConfig()}

val SdkConfig.ttsConfig get() = ttsConfigLazy.value


// Replaces the default multipart connect logic, for testing
@Suppress("unused")
private fun testOverrideMultipartConnect(){
    MultipartRequest.overrideConnect = {
        try {
            val connection = this.connection
            val error = if (connection != null) {
                // The request timeout is split 30/70: a timeout of 10000 gives a connect timeout
                // of 3000 and a read timeout of 7000.
                connection.connectTimeout = (this.timeout * 0.3).toInt()
                connection.readTimeout = (this.timeout * 0.7).toInt()
                connection.requestMethod = this.method
                this.headers?.forEach { (key, value) ->
                    connection.setRequestProperty(key, value)
                }
                connection.write(this.body)

                connection.getError()
            } else null

            // A missing connection or an error after writing leaves data null.
            val data = if (error == null && connection != null) connection.read() else null
            Response(this, data, this.connection?.getError())
        } catch (ex: Exception) {
            Response(this, null, ex.toNRError())
        } catch (err: OutOfMemoryError) {
            Response(this, null, err.toNRError())
        }
    }
}

// Replaces the default request connect logic, for testing
@Suppress("unused")
private fun testOverrideRequestConnect(){
    // Same steps as the multipart hook, but the request arrives as a lambda parameter and headers
    // are iterated as entries.
    HttpRequest.overrideConnect = { request -> with(request) {
        try {
            val connection = this.connection
            val error = if (connection != null){
                connection.connectTimeout = (this.timeout * 0.3).toInt()
                connection.readTimeout = (this.timeout * 0.7).toInt()
                connection.requestMethod = this.method
                this.headers?.forEach { header ->
                    connection.setRequestProperty(header.key, header.value)
                }
                connection.write(this.body)

                connection.getError()
            } else null

            val data = if (error == null && connection != null) connection.read() else null
            Response(this, data, this.connection?.getError())

        } catch (ex: Exception) {
            Response(this, null, ex.toNRError())
        } catch (err: OutOfMemoryError) {
            Response(this, null, err.toNRError())
        }
    } }
}
