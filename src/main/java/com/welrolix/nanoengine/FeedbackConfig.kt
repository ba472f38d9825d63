/*
 * Holds the texts and display types for the feedback UI, filled from JSON through the
 * SerializedName names, from a string dictionary or from another instance, and passed between
 * Android components as a Parcelable. Assigning dictionary runs fillDefaults. applyOther merges
 * another configuration by reflection. negativeOptions and logFeedbackConfigurations read the
 * current field values on every call, so they reflect later changes.
 */
package com.welrolix.nanoengine

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.google.gson.annotations.SerializedName
import com.welrolix.sdkcore.utils.readSafeString

/**
 * Feedback configurations structure.
 */
class FeedbackConfig() : Parcelable {

    companion object {
        /**
         * Values for type, which starts as TextualFeedback.
         */
        const val IconicFeedback = 0
        const val TextualFeedback = 1
        const val NotAllowed = "Feedback is not allowed"

        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable mechanism looks
         * up to rebuild instances.
         */
        @JvmField
        val CREATOR = FeedbackConfigCreator()

        /**
         * Values for badFeedbackType, which starts as DIALOG_TYPE_TEXT_AND_MULTIPLE.
         */
        const val DIALOG_TYPE_UNKNOWN = -1
        const val DIALOG_TYPE_TEXT_AND_MULTIPLE = 0
        const val DIALOG_TYPE_MULTIPLE_CHOICE = 1
        const val DIALOG_TYPE_OPEN_TEXT = 2

    }

    @SerializedName("feedbackType")
    @Description(description = "Defines the feedback UI display type. can be icons or texts")
    var type: Int = TextualFeedback

    @SerializedName("feedbackDialogType")
    @Description(description = "Defines the type of the bad feedback. Currently there is only one type support")
    var badFeedbackType: Int = DIALOG_TYPE_TEXT_AND_MULTIPLE

    @Description(description = "will be displayed in an incoming bubble after user selected to give open text")
    var clarifyBadAnswerPrompt: String = ""

    @Description(description = "will be displayed in an incoming bubble after user sent a feedback")
    var thanksForFeedbackText: String = ""

    @Description(description = "Multiple choice problem with answer. will lead to the open text feedback.")
    @SerializedName("feedbackProblemWithAnswerText")
    var problemWithAnswerText: String = ""
        /**
         * This setter and those of the texts below are internal, so code outside the module can
         * only read these values.
         */
        internal set

    @Description(description = "Multiple choice search problem")
    @SerializedName("feedbackSearchProblemText")
    var searchProblemText: String = ""
        internal set

    @Description(description = "Displayed as bubbled text once bad feedback is selected.")
    @SerializedName("feedbackSubmissionText")
    var feedbackSubmissionText = ""
        internal set

    @Description(description = "In textual typed feedback, the negative feedback text")
    @SerializedName("feedbackNegativeButtonText")
    var negativeButtonText: String = ""
        internal set

    @Description(description = "In textual typed feedback, the positive feedback text")
    @SerializedName("feedbackPositiveButtonText")
    var positiveButtonText: String = ""
        internal set

    @Description(description = "In textual typed feedback, the label content before buttons")
    @SerializedName("feedbackCustomiseText")
    var customiseText: String = ""
        internal set

    @SerializedName("feedbackDisclaimerText")
    var disclaimerText: String = ""
        internal set

    @SerializedName("feedbackBoxText")
    var feedbackBoxTextHint: String = ""
        internal set

    @SerializedName("feedbackBottomText")
    var submitNegativeButtonText: String = ""
        internal set

    @Description(description = "some default texts are taken from this property")
    var dictionary: MutableMap<String,String?> = mutableMapOf()
        /**
         * Only replacing the whole map runs fillDefaults; changing the map in place, as with put
         * or putAll, does not.
         */
        set (newDictionary) {
            field = newDictionary
            fillDefaults(newDictionary)
        }

    /**
     * The first three texts are filled only while empty, so values already set survive. The
     * clarify and thanks prompts are overwritten every time and become empty when their key is
     * absent. For example, a dictionary without received sets thanksForFeedbackText to an empty
     * string even if it held text.
     */
    private fun fillDefaults(dictionary: MutableMap<String, String?>) {
        if (problemWithAnswerText.isNullOrEmpty()) problemWithAnswerText = dictionary["missingOrIncorrectInfo"] ?:""
        if (searchProblemText.isNullOrEmpty()) searchProblemText = dictionary["incorrectSearchResult"] ?:""
        if (feedbackSubmissionText.isNullOrEmpty()) feedbackSubmissionText = dictionary["dialogTitle"] ?:""
        clarifyBadAnswerPrompt = dictionary["actionClarify"] ?:""
        thanksForFeedbackText = dictionary["received"] ?:""
    }

    /**
     * Fields of feedbackConfig that still hold the default never overwrite this one. If
     * feedbackConfig.type is TextualFeedback (1, the default) and this.type is IconicFeedback (0),
     * this.type stays 0. If feedbackConfig.type were 0, it would be copied.
     */
    fun applyOther(feedbackConfig:FeedbackConfig) {

        val default = FeedbackConfig()

        // Selects fields by their Java type, so dictionary, a map, is left out here and handled
        // below.
        val stringAndIntFields = FeedbackConfig::class.java.declaredFields.filter {
            it.type == String::class.java || it.type == Int::class.javaPrimitiveType
        }

        // copies only the values that differ from a fresh default configuration
        stringAndIntFields.forEach {
            val value = it.get(feedbackConfig)
            if (value != it.get(default)) it.set(this, value)
        }

        // The dictionary is merged only into an empty one, and putAll bypasses the setter, so
        // fillDefaults does not run here.
        if (dictionary.isEmpty() && feedbackConfig.dictionary.isNotEmpty())
            dictionary.putAll(feedbackConfig.dictionary)
    }

    class NegativeOption(var text:String, var reason:String, var actionPrompt:String? = null, var actionOption:String? = null)

    /**
     * Builds a new array on every read from the current texts. The reasons wrongAnswer and
     * wrongContent are fixed, and only the second option carries the dictionary's actionPrompt and
     * actionButton entries.
     */
    val negativeOptions
        get() = arrayOf(
            NegativeOption(text = searchProblemText, reason = "wrongAnswer"),
            NegativeOption(text = problemWithAnswerText, reason = "wrongContent", actionPrompt = dictionary["actionPrompt"], actionOption = dictionary["actionButton"])
        )

    /**
     * Logs at debug level the name, current value and description of each field that has a
     * Description annotation, followed by the negative options.
     */
    fun logFeedbackConfigurations() {
        Log.d(FeedbackConfig::class.java.simpleName, "\n" +
            "############################################\n" +
            "\n>>> Feedback configurations texts: <<<\n" + "\n" +

            FeedbackConfig::class.java.declaredFields.filter {
                it.isAnnotationPresent(Description::class.java)
            }.map {
                it.getAnnotation(Description::class.java)?.run{
                    "${it.name} = ${it.get(this@FeedbackConfig)}\n\t(desc= $description)"
                }
            }.joinToString("\n\n") + "\n\n" +

            "############################################\n" +
            "\n>>> Negative feedback options: <<<\n" + "\n" +

            negativeOptions.map { "text = ${it.text}, actionPrompt = ${it.actionPrompt}, actionOption = ${it.actionOption}"  } + "\n\n" +

            "############################################\n")

    }

    /**
     * Calling this() first applies the field defaults. Values are then read in the same order
     * writeToParcel writes them, so both must change together. readMap fills the existing
     * dictionary in place, which does not run fillDefaults.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        badFeedbackType = parcel.readInt()
        clarifyBadAnswerPrompt = parcel.readSafeString()
        thanksForFeedbackText = parcel.readSafeString()
        problemWithAnswerText = parcel.readSafeString()
        searchProblemText = parcel.readSafeString()
        feedbackSubmissionText = parcel.readSafeString()
        negativeButtonText = parcel.readSafeString()
        positiveButtonText = parcel.readSafeString()
        customiseText = parcel.readSafeString()
        parcel.readMap(dictionary, String::class.java.classLoader)
    }

    override fun describeContents() = 0

    /**
     * Writes the two ints, then eight texts, then the dictionary. The parcel constructor reads
     * them back in this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(badFeedbackType)
        parcel.writeString(clarifyBadAnswerPrompt)
        parcel.writeString(thanksForFeedbackText)
        parcel.writeString(problemWithAnswerText)
        parcel.writeString(searchProblemText)
        parcel.writeString(feedbackSubmissionText)
        parcel.writeString(negativeButtonText)
        parcel.writeString(positiveButtonText)
        parcel.writeString(customiseText)
        parcel.writeMap(dictionary)
    }

    class FeedbackConfigCreator : Parcelable.Creator<FeedbackConfig> {
        override fun createFromParcel(parcel: Parcel): FeedbackConfig = FeedbackConfig(parcel)

        override fun newArray(size: Int): Array<FeedbackConfig?> = arrayOfNulls(size)
    }
}
