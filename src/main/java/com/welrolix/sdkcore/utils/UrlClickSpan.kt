/*
 * Link span that passes its URL to onURLClicked when that is set; with no callback, the default
 * URLSpan click handling runs.
 */
package com.welrolix.sdkcore.utils

import android.text.style.URLSpan
import android.view.View

class UrlClickSpan(url: String): URLSpan(url), URLActionListener {
    override var onURLClicked: ((url: String)->Unit)? = null

    override fun onClick(widget: View) {
        if (onURLClicked?.invoke(url) == null) {
            super.onClick(widget)
        }
    }
}
