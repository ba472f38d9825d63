/*
 * Contract for asking whether chat is available for one account and department id, and for listing
 * available departments; results come back through the callbacks.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.nanoengine.AccountInfo

interface ChatAvailabilityProvider {
    fun checkAvailability(account: AccountInfo, departmentId: Long, callback: ChatAvailability.Callback)
    fun availableDepartments(account: AccountInfo, callback: ChatAvailability.DepartmentsCallback)
}
