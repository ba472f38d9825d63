/*
 * Wraps submitted data in an Event keyed "data", keeping its submission type.
 */
package app.chat.action

import com.welrolix.sdkcore.utils.Event

class DataSubmissionEvent(val submissionType: String, data: Any?): Event("data", data)
