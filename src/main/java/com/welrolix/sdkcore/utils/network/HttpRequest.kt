/*
 * HTTP request on an HttpURLConnection wrapped for Firebase Performance monitoring, carrying a
 * method, headers, optional body and one timeout used for connecting and reading. connect is
 * replaceable: a set overrideConnect answers instead, otherwise it configures the connection,
 * writes the body, checks getError and reads data only without an error. ErrorException, other
 * exceptions and out-of-memory errors come back as a Response holding an SdkError rather than
 * being thrown.
 */
package com.welrolix.sdkcore.utils.network

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.welrolix.sdkcore.utils.ErrorException
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.getError
import com.welrolix.sdkcore.utils.toNRError
import java.net.HttpURLConnection
import java.net.URL

open class HttpRequest @JvmOverloads constructor(requestId: String? = null,
                       url: String,
                       headers: MutableMap<String, String>? = mutableMapOf(),
                       isCacheable: Boolean = false) : Request(requestId, url, isCacheable) {

    companion object {
        var overrideConnect: ((HttpRequest) -> Response<ByteArray>)? = null
        var ConnectionTimeout = 30 * 1000
        var defaultTimeout = 30 * 1000L
    }
    var method = "GET"

    var headers: MutableMap<String, String>? = headers

    /**
     * Opened from url on first read and reused afterwards; a malformed url throws here, inside
     * connect's try, so it becomes an error Response.
     */
    open var connection: HttpURLConnection? = null
        get() {
            if(field == null) {
                field = FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpURLConnection
            }
            return field
        }

    var body: ByteArray? = null

    open fun HttpURLConnection.write(content: ByteArray?) {
        // A null body sends nothing; Content-Length is set before the output stream opens, since
        // request headers cannot change once writing starts.
        if(content==null) return

        setRequestProperty("Content-Length", content.size.toString())
        doOutput = true
        content.write(outputStream)
    }

    /**
     * Copied from defaultTimeout at construction, so changing the default affects only requests
     * created later.
     */
    var timeout: Long = defaultTimeout
    open var connect: () -> Response<out ByteArray> = {

        overrideConnect?.invoke(this) ?:
        try {
            var err: SdkError? = null
            val connection = connection?.apply {
                connectTimeout = timeout.toInt()
                readTimeout = timeout.toInt()
                requestMethod = method
                this@HttpRequest.headers?.entries?.forEach { h -> setRequestProperty(h.key, h.value) }

                write(body)
                err = getError()
            }

            val bs = if (err != null) null else connection?.read()
            if (err != null) {
                "[${Thread.currentThread()}]: got error on request: $err, body = ${this.body}"
            }

            Response(request = this, data =  bs,  err)
        } catch (e: ErrorException) {
            "failed on request: ${this.url}, error: ${e.error}"
            Response(request = this, data =  null,  e.error)
        } catch (e: Exception) {
            val err = e.toNRError()
            "failed on request: ${this.url}, error: $err"
            Response(request = this, data =  null,  err)
        }catch (e: OutOfMemoryError) {
            val err = e.toNRError()
            "failed on request: ${this.url}, error: $err"
            Response(request = this, data =  null,  err)
        }
    }

    override fun toString() = "url:${this.url}, bodySize:${this.body?.size ?: 0}"
}
