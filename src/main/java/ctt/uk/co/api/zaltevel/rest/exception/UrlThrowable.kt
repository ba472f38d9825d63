package ctt.uk.co.api.zaltevel.rest.exception

import androidx.annotation.Keep

import okhttp3.Request

class UrlThrowable(request: Request) : Throwable(getEndpointTag(request)) {

    @Keep
    companion object {
        private fun getEndpointTag(request: Request): String {
            // The message is the request method and the URL's encoded path joined by a single space.
            return request.method + " " + request.url.encodedPath
        }
    }
}
