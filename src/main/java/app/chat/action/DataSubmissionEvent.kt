package app.chat.action

import com.welrolix.sdkcore.utils.e

/**
 * Type "data"; submissionType is kept here, data goes down.
 */
class DataSubmissionEvent(val submissionType: String, data: Any?): e("data", data)
