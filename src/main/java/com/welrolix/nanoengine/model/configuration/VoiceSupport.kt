/*
 * Ranks voice capability levels, each turning on one more flag than the one before, and orders
 * them by ordinal so that a higher level contains every lower one.
 */
package com.welrolix.nanoengine.model.configuration

import java.util.Comparator

enum class VoiceSupport(val speechRecognition: Boolean, val vocToVoc: Boolean, val handsFree: Boolean): Comparator<VoiceSupport>{
    None(false, false, false),
    SpeechRecognition(true, false, false),
    VoiceToVoice(true, true, false),
    HandsFree(true, true, true);

    /**
     * Compares ordinals, e.g. HandsFree contains VoiceToVoice since 3 >= 2; compare counts a null
     * side as -1.
     */
    fun contains(voiceSupport: VoiceSupport) : Boolean = compare(this, voiceSupport) >= 0

    override fun compare(o1: VoiceSupport?, o2: VoiceSupport?): Int = (o1?.ordinal?:-1).compareTo(o2?.ordinal ?: -1)

    companion object {
        @JvmStatic
        fun getSupport(speechEnabled: Boolean, vocToVoc: Boolean, handsFree: Boolean) = if (speechEnabled && vocToVoc && handsFree)
                                                                HandsFree
                                                            else if (speechEnabled && vocToVoc && !handsFree)
                                                                VoiceToVoice
                                                            else if (speechEnabled && !vocToVoc && !handsFree)
                                                                SpeechRecognition
                                                            else None
    }
}
