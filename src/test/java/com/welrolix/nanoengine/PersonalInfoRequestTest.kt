/*
 * Checks that PersonalInfoRequest splits each "key:value" argument at its first colon only, so
 * values such as times and URLs stay whole.
 */
package com.welrolix.nanoengine

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The key-value arguments of a personal info request.
 */
class PersonalInfoRequestTest {

    @Test
    fun valueWithColonsIsKeptWhole() {
        val request = PersonalInfoRequest("info", arrayOf("startTime:10:30", "site:https://example.com"))

        assertEquals("10:30", request.userInfo["startTime"])
        assertEquals("https://example.com", request.userInfo["site"])
    }
}
