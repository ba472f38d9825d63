/*
 * Shared constant defaults for conversation settings; readmoreThresholdRange includes both 320 and
 * 640.
 */
package com.welrolix.nanoengine.model.configuration

object ConversationDefaults {
    const val TAG = "ConversationSettings"
    const val DefaultSpeechSilenceTimeout = 3
    const val DefaultFeedbackTimeout = 30
    val readmoreThresholdRange = 320..640

    val defaultVoiceSupport = VoiceSupport.HandsFree
}
