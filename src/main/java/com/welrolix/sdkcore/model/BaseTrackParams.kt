/*
 * Holds the tracking endpoint builder and request headers. A non-null builder gets the analytics
 * event path appended, and null is ignored.
 */
package com.welrolix.sdkcore.model

import android.net.Uri

open class BaseTrackParams {
    open var baseUri: Uri.Builder? = null
        set(value) {
            if (value != null)
                field = value.appendEncodedPath("api/analytics/v1/track/event")
        }
    var headers: Map<String, String>? = null
}
