/*
 * Returns the numeric authority of a nanoreplinkid URI, or null otherwise.
 */
package com.welrolix.convesationui.utils

import android.net.Uri
import android.text.TextUtils

internal fun String.linkedArticleId(): Long? = Uri.parse(this)
    .takeIf { it.scheme == "nanoreplinkid" }
    ?.authority?.takeIf { TextUtils.isDigitsOnly(it) }?.toLong()
