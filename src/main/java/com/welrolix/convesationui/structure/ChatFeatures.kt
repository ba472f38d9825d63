/*
 * Holds the chat feature defaults in one private string-keyed map and answers lookups on it.
 * getDefault returns a value of any type, isEnabled reads a Boolean flag, and getPermissionRequest
 * gives the Android permission tied to a feature key.
 */
package com.welrolix.convesationui.structure

import android.Manifest
import com.welrolix.nanoengine.model.configuration.ConversationDefaults
import com.welrolix.sdkcore.model.NotificationScope

object ChatFeatures {

    /**
     * In standard date-pattern syntax this means 24-hour hours and minutes, e.g. 14:05.
     */
    const val DefaultDatePattern = "HH:mm"

    /**
     * Value types differ per key (Boolean, Int, a voice-support object, a map by
     * NotificationScope), so a caller must ask for the type that matches its key;
     * ReadmoreThreshold takes the lower end of its range.
     */
    private val FeaturesDefaults = mapOf(
        Pair(
            "enableMultiRequestsOnLiveAgent",
            false
        ),
        Pair(
            "enableOfflineMultiRequests",
            true
        ),

        Pair("SpeechRecognition", ConversationDefaults.defaultVoiceSupport.speechRecognition),
        Pair("VoiceToVoice", ConversationDefaults.defaultVoiceSupport.vocToVoc),
        Pair("HandsFree", ConversationDefaults.defaultVoiceSupport.handsFree),
        Pair("VoiceSupport", ConversationDefaults.defaultVoiceSupport),
        Pair("TimedFeedback", false),
        Pair("TimedFeedbackTimeout", 10),
        Pair("InstantFeedback", false),
        Pair("InstantFeedbackDisplayType", 1),
        Pair("TimestampDisplay", true),
        Pair("DatestampDisplay", true),
        Pair("FloatingDatestamp", false),
        Pair("askAgent", true),
        Pair("typingIndication", true),
        Pair("chatbar", true),
        Pair("endLiveChatSupport", true),
        Pair("ChatScroller", true),
        Pair("HistoryPreLoad", 14),
        Pair(
            "ReadmoreThreshold",
            ConversationDefaults.readmoreThresholdRange.start
        ),
        Pair("file_upload_ftr", true),
        Pair("file_upload_trigger", true),
        Pair("Autocomplete", true),
        Pair(
            "FetchChatLogRequest",
            mapOf<NotificationScope, Boolean>(
                Pair(NotificationScope.BoldScope, true),
                Pair(NotificationScope.AsyncScope, true)
            )
        ),
        Pair("UserChatLogRequest", false),
    )

    /**
     * A key that is not in the map returns null.
     */
    @JvmStatic
    fun <T> getDefault(key: String): T? = FeaturesDefaults[key] as? T

    /**
     * An absent key gives false, e.g. isEnabled("askAgent") is true but isEnabled("foo") is false.
     */
    @JvmStatic
    fun isEnabled(key: String) = getDefault<Boolean>(key) ?: false

    /**
     * Only "SpeechRecognition" maps to a request, for RECORD_AUDIO; every other key gives null.
     */
    @JvmStatic
    fun getPermissionRequest(key: String) = when (key) {
        "SpeechRecognition" -> FeaturePermission(
            key,
            Manifest.permission.RECORD_AUDIO,
            309
        )
        else -> null
    }
}
