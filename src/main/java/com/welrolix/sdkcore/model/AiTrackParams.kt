/*
 * Adds account and knowledge-base names to the tracking params. Each non-null assignment stores
 * the value and appends it as a query parameter to baseUri, and null assignments are ignored.
 */
package com.welrolix.sdkcore.model

class AiTrackParams : BaseTrackParams() {

    var accountName: String? = null
        set(value) {
            if (value != null) {
                field = value
                baseUri?.appendQueryParameter("accountName", value)
            }
        }

    var kbName: String? = null
        set(value) {
            if (value != null) {
                field = value
                baseUri?.appendQueryParameter("kbName", value)
            }
        }
}
