/*
 * Holds a status code, -1 by default, with its synced timestamp.
 */
package com.welrolix.sdkcore.model

import com.welrolix.sdkcore.utils.IdAndTimeGenerator

data class StatementPostStatus(var status: Int = -1, var timestamp: Long = IdAndTimeGenerator.syncedCurrentTimeMillis())
