/*
 * Groups the completion callback types used for availability queries, each completing with Any?.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.sdkcore.utils.Completion

interface ChatAvailability {
    interface Callback: Completion<Any?>
    interface DepartmentsCallback: Completion<Any?>
}
