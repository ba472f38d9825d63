/*
 * Exposes the UTF-8 and US-ASCII charsets as Java-visible fields, along with the platform line
 * separator and a wrapper for removing a layout rule.
 */
package com.welrolix.sdkcore.utils

import android.widget.RelativeLayout
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

@JvmField
val CharsetsCompat_UTF_8: Charset = StandardCharsets.UTF_8

@JvmField
val CharsetsCompat_US_ASCII: Charset = StandardCharsets.US_ASCII

val systemLineSeparator: String = System.lineSeparator()

fun RelativeLayout.LayoutParams.removeRuleCompat(rule: Int) {
    this.removeRule(rule)
}
