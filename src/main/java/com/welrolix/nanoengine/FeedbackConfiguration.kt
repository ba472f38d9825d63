/*
 * Holds the texts and type codes for a feedback UI, which can come from JSON through the Gson
 * SerializedName keys, from a dictionary of default texts, or from another instance. Assigning
 * dictionary fills any still-empty instant-feedback texts from fixed keys, so texts set earlier
 * win over the dictionary. applyOther overlays another configuration by reflection, and
 * getNegativeOptions turns the current texts into the choices shown after negative feedback.
 * Instances cross Android components as a Parcelable, written and read back by position.
 */
package com.welrolix.nanoengine

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef
import com.welrolix.sdkcore.utils.readSafeString
import com.google.gson.annotations.SerializedName

/**
 * The no-argument constructor leaves every text empty, type at TextualFeedback and badFeedbackType
 * at DIALOG_TYPE_TEXT_AND_MULTIPLE; applyOther uses these defaults to tell which fields another
 * instance has set.
 */
class FeedbackConfiguration() : Parcelable {

    @Description(description = "Defines the feedback UI display type. can be icons or texts")
    @SerializedName("feedbackType")
    var type: Int = TextualFeedback

    @Description(description = "some default texts are taken from this property")
    var dictionary: MutableMap<String, String> = mutableMapOf()
        set(value) {
            field = value
            // Runs only when the whole map is assigned; putAll or readMap into the existing map
            // change its contents without reaching this setter.
            fillDefaults(value)
        }

    @SerializedName("feedbackCustomiseText")
    @Description(description = "In textual typed feedback, the label content before buttons")
    var customiseText: String = ""
    internal set

    @SerializedName("feedbackPositiveButtonText")
    @Description(description = "In textual typed feedback, the positive feedback text")
    var positiveButtonText: String = ""
    internal set

    @SerializedName("feedbackNegativeButtonText")
    @Description(description = "In textual typed feedback, the negative feedback text")
    var negativeButtonText: String = ""
    internal set

    @Description(description = "Displayed as bubbled text once bad feedback is selected.")
    var negativeFeedbackQuestion: String = ""

    @SerializedName("instantFeedbackInaccurateButtonText")
    @Description(description = "Multiple choice search problem")
    var instantFeedbackInaccurateButtonText: String = ""
    internal set

    @SerializedName("instantFeedbackIrrelevantButtonText")
    @Description(description = "Multiple choice problem with answer. will lead to the open text feedback.")
    var instantFeedbackIrrelevantButtonText: String = ""
    internal set

    @SerializedName("instantFeedbackGeneralReplyText")
    @Description(description = "will be displayed in an incoming bubble after user sent a feedback")
    var instantFeedbackGeneralReplyText: String = ""
    internal set

    @SerializedName("instantFeedbackNegativeFeedbackReplyText")
    @Description(description = "will be displayed in an incoming bubble after user selected to give open text")
    var instantFeedbackNegativeFeedbackReplyText: String = ""
    internal set

    @SerializedName("instantFeedbackTextualFeedbackRequestText")
    @Description(description = "will be displayed in an incoming bubble after negative feedback - irrelevant answer had been chosen")
    var instantFeedbackTextualFeedbackRequestText: String = ""
    internal set

    @SerializedName("instantFeedbackProvideFeedbackButtonText")
    @Description(description = "will be displayed as a quick option when irrelevant after negative feedback - irrelevant answer had been chosen")
    var instantFeedbackProvideFeedbackButtonText: String = ""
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

    @SerializedName("feedbackDialogType")
    @CREATOR.FeedbackDialogType
    @Description(description = "Defines the type of the bad feedback. Currently there is only one type support")
    var badFeedbackType: Int = DIALOG_TYPE_TEXT_AND_MULTIPLE

    /**
     * Fills each of five instant-feedback texts only while it is still empty, taking its
     * dictionary key or an empty string when the key is absent; negativeFeedbackQuestion is
     * replaced unconditionally, becoming empty without dialogTitle.
     * instantFeedbackTextualFeedbackRequestText has no key here.
     */
    private fun fillDefaults(dictionary: Map<String, String>) {

        if (instantFeedbackProvideFeedbackButtonText.isEmpty())
            instantFeedbackProvideFeedbackButtonText = dictionary["actionButton"].orEmpty()

        if (instantFeedbackIrrelevantButtonText.isEmpty())
            instantFeedbackIrrelevantButtonText = dictionary["missingOrIncorrectInfo"].orEmpty()

        if (instantFeedbackInaccurateButtonText.isEmpty())
            instantFeedbackInaccurateButtonText = dictionary["incorrectSearchResult"].orEmpty()

        if (instantFeedbackGeneralReplyText.isEmpty())
            instantFeedbackGeneralReplyText = dictionary["received"].orEmpty()

        if (instantFeedbackNegativeFeedbackReplyText.isEmpty())
            instantFeedbackNegativeFeedbackReplyText = dictionary["actionPrompt"].orEmpty()

        negativeFeedbackQuestion = dictionary["dialogTitle"].orEmpty()
    }

    /**
     * Copies onto this object each String or int field of feedbackConfig whose value differs from
     * a fresh default instance. A field set back to its default cannot override: other.type = 1
     * equals TextualFeedback and is skipped, while other.type = 0 (IconicFeedback) is copied.
     */
    fun applyOther(feedbackConfig: FeedbackConfiguration) {
        val emptyConfiguration = FeedbackConfiguration()
        feedbackConfig::class.java.declaredFields
            .filter { it.type == String::class.java || it.type == Int::class.java }
            .forEach {
                val otherValue = it.get(feedbackConfig)
                val emptyValue = it.get(emptyConfiguration)
                // Values compare with equals, so strings match by content; static constants from
                // the companion read the same from both objects and are never written.
                if (otherValue != emptyValue) {
                    it.set(this, otherValue)
                }
            }
        // The dictionary is merged only into an empty one, and putAll bypasses the setter, so
        // fillDefaults does not run on the merged texts.
        if (this.dictionary.isEmpty() && feedbackConfig.dictionary.isNotEmpty()) {
            this.dictionary.putAll(feedbackConfig.dictionary)
        }
    }

    /**
     * The first option pairs the inaccurate text with the fixed reason wrongAnswer; the second
     * uses the negative-feedback reply text as its reason, plus the textual-request prompt and
     * provide-feedback button text as follow-up.
     */
    fun getNegativeOptions(): Array<NegativeOption> =
        arrayOf(
                NegativeOption(
                        instantFeedbackInaccurateButtonText,
                        "wrongAnswer"
                ),
                NegativeOption(
                        instantFeedbackIrrelevantButtonText,
                        instantFeedbackNegativeFeedbackReplyText,
                        instantFeedbackTextualFeedbackRequestText,
                        instantFeedbackProvideFeedbackButtonText
                )
            )

    /**
     * Renders each Description-annotated field as name, value and description, then each negative
     * option as text, actionPrompt and actionOption.
     */
    fun logFeedbackConfigurations() {

        // Only fields annotated with Description are listed, so disclaimerText,
        // feedbackBoxTextHint and submitNegativeButtonText do not appear.
        val feedbackItems = this::class.java.declaredFields.filter { it.isAnnotationPresent(Description::class.java) }
            .map { field ->
                field.getAnnotation(Description::class.java)?.let {
                    "${field.name} = ${field.get(this)}\n\t(desc= ${it.description})"
                }
            }.joinToString("\n\n")

        val negativeOptions = getNegativeOptions().map { "text = ${it.text}, actionPrompt = ${it.actionPrompt}, actionOption = ${it.actionOption}" }

        // The assembled report is built but not emitted anywhere
        StringBuilder()
            .append("\n############################################\n")
            .append("\n>>> Feedback configurations texts: <<<\n\n")
            .append(feedbackItems)
            .append("\n\n############################################\n")
            .append("\n>>> Negative feedback options: <<<\n\n")
            .append(negativeOptions)
            .append("\n\n############################################\n")

    }

    /**
     * Writes two ints, nine strings and the dictionary in a fixed order that the Parcel
     * constructor reads back by position; adding or reordering a field here needs the same change
     * there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeInt(type)
        writeInt(badFeedbackType)
        writeString(negativeButtonText)
        writeString(positiveButtonText)
        writeString(customiseText)
        writeString(instantFeedbackProvideFeedbackButtonText)
        writeString(instantFeedbackTextualFeedbackRequestText)
        writeString(instantFeedbackIrrelevantButtonText)
        writeString(instantFeedbackInaccurateButtonText)
        writeString(instantFeedbackGeneralReplyText)
        writeString(instantFeedbackNegativeFeedbackReplyText)
        writeMap(dictionary)
    }

    override fun describeContents(): Int = 0

    constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        badFeedbackType = parcel.readInt()
        negativeButtonText = parcel.readSafeString()
        positiveButtonText = parcel.readSafeString()
        customiseText = parcel.readSafeString()
        instantFeedbackProvideFeedbackButtonText = parcel.readSafeString()
        instantFeedbackTextualFeedbackRequestText = parcel.readSafeString()
        instantFeedbackIrrelevantButtonText = parcel.readSafeString()
        instantFeedbackInaccurateButtonText = parcel.readSafeString()
        instantFeedbackGeneralReplyText = parcel.readSafeString()
        instantFeedbackNegativeFeedbackReplyText = parcel.readSafeString()
        // readMap fills the existing map in place instead of assigning dictionary, so fillDefaults
        // does not run and negativeFeedbackQuestion keeps its empty default.
        parcel.readMap(dictionary, String::class.java.classLoader)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable mechanism looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<FeedbackConfiguration> {
        const val IconicFeedback = 0
        const val TextualFeedback = 1
        const val NotAllowed = "Feedback is not allowed"

        const val DIALOG_TYPE_TEXT_AND_MULTIPLE = 0
        const val DIALOG_TYPE_MULTIPLE_CHOICE = 1
        const val DIALOG_TYPE_OPEN_TEXT = 2
        const val DIALOG_TYPE_UNKNOWN = -1

        override fun createFromParcel(parcel: Parcel): FeedbackConfiguration {
            return FeedbackConfiguration(parcel)
        }

        override fun newArray(size: Int): Array<FeedbackConfiguration?> {
            return arrayOfNulls(size)
        }

        /**
         * With SOURCE retention this annotation serves only lint checks on badFeedbackType values
         * and leaves nothing at runtime.
         */
        @IntDef(DIALOG_TYPE_TEXT_AND_MULTIPLE, DIALOG_TYPE_MULTIPLE_CHOICE, DIALOG_TYPE_OPEN_TEXT, DIALOG_TYPE_UNKNOWN)
        @Retention(AnnotationRetention.SOURCE)
        annotation class FeedbackDialogType
    }

    /**
     * reason holds the wrongAnswer tag in one option and a reply text in the other; actionPrompt
     * and actionOption stay null unless given, and the log then prints null.
     */
    class NegativeOption(var text: String, var reason: String, var actionPrompt: String? = null, var actionOption: String? = null)
}
