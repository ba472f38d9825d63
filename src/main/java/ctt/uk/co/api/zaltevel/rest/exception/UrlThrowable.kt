package ctt.uk.co.api.zaltevel.rest.exception

import androidx.annotation.Keep

import tl.d0_2

class UrlThrowable(request: d0_2) : Throwable(getEndpointTag(request)) {

    @Keep
    companion object {
        private fun getEndpointTag(request: d0_2): String {
            // The message is request.h() and request.k().d() joined by a single space.
            return request.h() + " " + request.k().d()
        }
    }
}
