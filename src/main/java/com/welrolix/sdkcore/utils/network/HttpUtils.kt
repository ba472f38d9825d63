/*
 * Helpers for plain HttpURLConnection traffic: turning a Uri.Builder into an HttpRequest, reading
 * a whole response body into memory after an error check, writing a byte array to a stream, and a
 * lazily built X509TrustManager that passes every check to the platform's default manager.
 */
@file:JvmName("HttpUtils")

package com.welrolix.sdkcore.utils.network

import android.net.Uri
import com.welrolix.sdkcore.utils.ErrorException
import com.welrolix.sdkcore.utils.getError
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

fun Uri.Builder.prepareHttpRequest(headers: Map<String, String>? = null): HttpRequest {

    // The request gets no id, and the headers are copied into a new mutable map, so later edits do
    // not touch the caller's map.
    return HttpRequest(null, url = build().toString(), headers = headers?.toMutableMap())
}

@Throws(ErrorException::class, IOException::class)
internal fun HttpURLConnection.read(): ByteArray {

    // Any non-null value from getError is thrown as an ErrorException before the input stream is
    // opened, so no body is read.
    getError()?.apply {
        throw ErrorException(this)
    }

    val inStream = inputStream

    val result = ByteArrayOutputStream()
    val buffer = ByteArray(1024)
    try {
        var length: Int = inStream.read(buffer)
        // read returns -1 at end of stream, which ends the loop; the finally block closes the
        // stream even if a read throws.
        while(length >= 0) {
            result.write(buffer, 0, length)
            length = inStream.read(buffer)
        }
        result.flush()
    } finally {
        inStream.close()
    }

   return result.toByteArray()
}

/**
 * Flushes but does not close the stream, so the caller still owns it.
 */
fun ByteArray.write(outputStream: OutputStream) {
    outputStream.write(this)
    outputStream.flush()
}

// Verifies certificates against the platform's default trust store
val trustAllManager: X509TrustManager by lazy {
    object : X509TrustManager {
        /**
         * Uses the first X509 manager from a factory set up with the default key store; first()
         * throws if the platform offers none.
         */
        private val platformManager: X509TrustManager = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(null as KeyStore?) }
                .trustManagers
                .filterIsInstance<X509TrustManager>()
                .first()

        @Throws(CertificateException::class)
        override fun checkClientTrusted(certs: Array<X509Certificate>, authType: String) {
            platformManager.checkClientTrusted(certs, authType)
        }

        @Throws(CertificateException::class)
        override fun checkServerTrusted(certs: Array<X509Certificate>, authType: String) {
            platformManager.checkServerTrusted(certs, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return platformManager.acceptedIssuers
        }
    }
}
