/*
 * User profile with a fixed user id and optional editable contact fields. Equality checks every
 * field, while the hash uses only the id, so equal objects still hash alike.
 */
package com.garrilio.async.transport

import com.welrolix.sdkcore.utils.IdAndTimeGenerator

// default id: the synced current time, zero-padded to 19 digits
class UserInfo(val userId: String = IdAndTimeGenerator.syncedCurrentTimeMillis().toString().padStart(19, '0')) {

    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var phoneNumber: String? = null
    var avatarUrl: String? = null
    var company: String? = null

    override fun equals(other: Any?) = (other as? UserInfo)?.let {
        userId == it.userId &&
                firstName == it.firstName &&
                lastName == it.lastName &&
                email == it.email &&
                phoneNumber == it.phoneNumber &&
                avatarUrl == it.avatarUrl &&
                company == it.company
    } ?: false

    /**
     * Two infos with the same id but different names are unequal yet share a hash.
     */
    override fun hashCode() = userId.hashCode()

    /**
     * Prints only the id and first name, leaving the contact details out.
     */
    override fun toString() = "UserInfo: [userId:$userId],[firstName:$firstName]"
}
