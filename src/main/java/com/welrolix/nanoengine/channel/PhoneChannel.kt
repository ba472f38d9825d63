package com.welrolix.nanoengine.channel

/**
 * A channel that hands the user over to a phone number.
 */
class PhoneChannel : Channel() {

    var phoneNumber: String? = null
}
