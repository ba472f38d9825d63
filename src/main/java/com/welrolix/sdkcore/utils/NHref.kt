/*
 * Data class wrapping one nullable string, so equality compares that string.
 */
package com.welrolix.sdkcore.utils

data class NHref(val data: String?)
