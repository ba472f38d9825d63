package com.welrolix.sdkcore.utils

/**
 * Marks where an nstyle attribute opened, holding the raw style text until its tag closes.
 */
data class NStyleSpan(val data: String?)
