/*
 * Holds the outcome of an approval: a result flag that can be changed later and an optional id for
 * a new event.
 */
package com.welrolix.nanoengine.channel

data class ApprovalResponse(
    var result: Boolean,
    val newEventId: String?
)
