/*
 * Checks, under Robolectric so Parcel works off a device, that a chat configuration keeps three
 * settings through a Parcel round trip. The settings are autocomplete, a chat-log request for one
 * scope and custom texts parsed from JSON with Gson. The configuration is written, then read back
 * through its CREATOR, and the copy must report the same settings.
 */
package com.welrolix.nanoengine.model.configuration

import android.app.Application
import android.os.Parcel
import com.google.gson.Gson
import com.welrolix.nanoengine.CustomNoAnswerText
import com.welrolix.sdkcore.model.NotificationScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The chat configuration as it is passed between components in a parcel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatConfiguration2Test {

    @Test
    fun parcelKeepsAutocompleteChatLogRequestsAndCustomTexts() {
        val config = ChatConfiguration2()
            .enableAutocompleteSupport(true)
            .enableChatLogRequest(NotificationScope.BoldScope, true)
        config.customTextsConfig = Gson().fromJson("""{"customNoAnswersText":"No match for '{QUERY}'"}""", CustomNoAnswerText::class.java)

        val parcel = Parcel.obtain()
        config.writeToParcel(parcel, 0)
        // Rewinds to the start so createFromParcel reads what writeToParcel wrote, rather than
        // starting at the end of the data.
        parcel.setDataPosition(0)
        val restored = ChatConfiguration2.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertTrue(restored.isEnabled("Autocomplete"))
        assertTrue(restored.isChatLogRequestEnabled(NotificationScope.BoldScope))
        // Expects {QUERY} in the stored text to be replaced by the argument, so "shoes" gives the
        // asserted sentence.
        assertEquals("No match for shoes", restored.customTextsConfig.getCustomNoAnswerText("shoes"))
    }
}
