/*
 * Parcelable feedback options with nullable flags, a timeout, a text and a nested FeedbackConfig.
 * The derived flags resolve the nullable fields. Parcelling writes each field in a fixed order,
 * and createFromParcel reads them back in that same order.
 */
package com.welrolix.nanoengine.model.configuration

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.welrolix.nanoengine.FeedbackConfig

class FeedbackSettings(var enabled: Boolean? = null,
                       var instantFeedback: Boolean? = null,
                       var timeout: Int? = null,
                       var feedbackText: String? = null,
                       var feedbackConfig: FeedbackConfig = FeedbackConfig()) : Parcelable {

    val isInstantFeedbackEnabled get() = instantFeedback

    /**
     * Null when enabled is null; otherwise true only if enabled is true and instantFeedback is
     * exactly false, so enabled = true with instantFeedback = null gives false.
     */
    val isTimedFeedbackEnabled get() = enabled?.let { it && instantFeedback == false }

    /**
     * Logs each declared field as a name = value line under the simple class name, then calls the
     * nested config's own logging.
     */
    @Throws(IllegalAccessException::class)
    fun logFeatureConfigurations() {
        Log.d(this::class.java.simpleName, this::class.java.declaredFields.map { field -> "${field.name} = ${field.get(this)}" }.joinToString("\n"))
        feedbackConfig.logFeedbackConfigurations()
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        enabled?.let {
            writeInt(1)
            writeInt(if (it) 1 else 0)
        } ?: writeInt(0)
        instantFeedback?.let {
            writeInt(1)
            writeInt(if (it) 1 else 0)
        } ?: writeInt(0)
        timeout?.let {
            writeInt(1)
            writeInt(it)
        } ?: writeInt(0)
        writeString(feedbackText)
        writeParcelable(feedbackConfig, flags)
        Unit
    }

    companion object CREATOR : Parcelable.Creator<FeedbackSettings> {
        /**
         * Because of the !!, a parcel holding null for the config throws NullPointerException;
         * writeToParcel always writes the non-null field.
         */
        override fun createFromParcel(`in`: Parcel): FeedbackSettings {
            return FeedbackSettings(
                    enabled = if (`in`.readInt() != 0) `in`.readInt() != 0 else null,
                    instantFeedback = if (`in`.readInt() != 0) `in`.readInt() != 0 else null,
                    timeout = if (`in`.readInt() != 0) `in`.readInt() else null,
                    feedbackText = `in`.readString(),
                    feedbackConfig = `in`.readParcelable(FeedbackSettings::class.java.classLoader)!!)
        }

        override fun newArray(size: Int): Array<FeedbackSettings?> = arrayOfNulls(size)
    }
}
