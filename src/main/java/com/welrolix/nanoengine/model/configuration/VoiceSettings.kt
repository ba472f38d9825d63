/*
 * Holds a voice support level and an optional end-of-speech silence timeout, exposes the level's
 * flags as booleans, and parcels each field as a 1 marker plus value or a lone 0; clone is
 * Object's shallow field copy.
 */
package com.welrolix.nanoengine.model.configuration

import android.os.Parcel
import android.os.Parcelable
import com.welrolix.sdkcore.utils.stringFields

class VoiceSettings() : Parcelable, Cloneable{
    public override fun clone(): Any {
        return super.clone()
    }

    var voiceSupport: VoiceSupport? = null

    var endSpeechSilenceTimeout: Int? = null

    val enableVocToVoc get() = voiceSupport?.vocToVoc == true
    val handsFreeOverVocToVoc get() = voiceSupport?.handsFree == true
    val speechEnabled get() = voiceSupport?.speechRecognition == true

    /**
     * Ignores the timeout, so settings that hold only a timeout still count as empty.
     */
    val isEmpty: Boolean
        get() = voiceSupport == null

    @JvmOverloads
    constructor(voiceSupport: VoiceSupport, endSpeechSilenceTimeout: Int? = null) : this() {
        this.voiceSupport = voiceSupport
        this.endSpeechSilenceTimeout = endSpeechSilenceTimeout
    }

    override fun toString(): String = stringFields()

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel){

        // The enum travels as its ordinal, e.g. VoiceToVoice is written as 1,2, so reordering
        // VoiceSupport constants changes what stored parcels decode to.
        voiceSupport?.ordinal?.let {
            writeInt(1)
            writeInt(it)
        } ?:writeInt(0)

        endSpeechSilenceTimeout?.let {
            writeInt(1)
            writeInt(it)
        } ?:writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {

        voiceSupport = if (parcel.readInt() !=0) VoiceSupport.values()[parcel.readInt()] else null
        endSpeechSilenceTimeout = if (parcel.readInt() !=0) parcel.readInt() else null

    }

    /**
     * Naming the companion CREATOR exposes it as the static field that Android looks up.
     */
    companion object CREATOR : Parcelable.Creator<VoiceSettings> {

        override fun createFromParcel(parcel: Parcel): VoiceSettings = VoiceSettings(parcel)

        override fun newArray(size: Int): Array<VoiceSettings?> = arrayOfNulls(size)
    }
}
