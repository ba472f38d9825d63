/*
 * Holds the switches and settings for chat features, most as nullable values where null means "not
 * set", plus nested settings objects. Builder-style methods set values and return the same
 * instance so calls can be chained. isEnabled answers feature queries by name and falls back to
 * the caller's default when a value is unset. applyOther lays another configuration over this one
 * by reflection and copies only values that are set. The Parcelable code writes and reads fields
 * in one fixed order, so writeToParcel and the Parcel constructor must always change together.
 */
package com.welrolix.nanoengine.model.configuration

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.welrolix.nanoengine.CustomNoAnswerText
import com.welrolix.nanoengine.FeedbackConfig
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.utils.notNull

class ChatConfiguration2 : Parcelable {
    /**
     * Public to read but written only inside the class: by enableAutocompleteSupport, by
     * applyOther's reflective copy and by the Parcel constructor. While null,
     * isEnabled("Autocomplete") returns the caller's default.
     */
    var autocompleteEnabled: Boolean? = null
        private set
    /**
     * Nested settings objects start non-null. applyOther merges them member by member, and they
     * are parcelled whole as Parcelables.
     */
    private var timestamp = TimestampFtr()
    var feedback = FeedbackSettings()
    var voiceSettings = VoiceSettings()
    private var chatScroller = EnabledDeltaSettings()
    /**
     * Starts as TextStyleConfig.empty(). applyOther treats a value equal to empty() as unset and
     * does not copy it.
     */
    var textStyleConfig = TextStyleConfig.empty()

    private var datestampFtr = DatestampSettings()

    var customTextsConfig = CustomNoAnswerText()
    private var offlineSettings = MultiRequestSettings()
    /**
     * Per-scope toggles for chat log requests. A scope with no entry reads as false in
     * isChatLogRequestEnabled.
     */
    internal var chatLogRequestEnalability = mutableMapOf<NotificationScope, Boolean>()

    /**
     * The annotation sets the JSON name Gson uses. Within this class the value is only copied by
     * applyOther and carried through the Parcel.
     */
    @SerializedName("requireAPIKey")
    internal var requireAPIKey: Boolean? = null

    @SerializedName("askAgent")
    private var askAgent: Boolean? = null

    /**
     * Null means unset. The disable* methods only ever store false here, and isEnabled reads these
     * values under string keys.
     */
    private var typingIndication: Boolean? = null
    private var chatbarDisplay : Boolean? = null
    private var endLiveChatSupport: Boolean? = null
    private var uploadDisplay: Boolean? = null
    private var enableMultiRequestsOnLiveAgent: Boolean? = null

    /**
     * Set only through setReadMoreThreshold, which clamps it, or from a Parcel. Readers use
     * readmoreThreshold, which supplies a default.
     */
    private var readMoreThreshold: Int? = null

    /**
     * Read-only views into the nested objects; isEnabled uses them.
     */
    private val isDatestampEnabled: Boolean? get() = datestampFtr.enabled
    private val isFloatingDatestampEnabled: Boolean? get() = datestampFtr.enableFloatingDatestamp
    private val isInstantFeedbackEnabled: Boolean? get() = feedback.isInstantFeedbackEnabled
    private val isTimedFeedbackEnabled: Boolean? get() = feedback.isTimedFeedbackEnabled
    private val isTimestampEnabled: Boolean? get() = timestamp.enabled

    /**
     * Assignable directly or through requestTimeout(Long); both write the same field.
     */
    var requestTimeout: Long? = null

    /**
     * Copies every value of [otherSettings] that differs from the defaults into this configuration.
     */
    fun applyOther(otherSettings: ChatConfiguration2) = this.apply {

        // A fresh instance supplies the default values that simple fields are compared against in
        // the else branch.
        val defaultSettings = ChatConfiguration2()

        // declaredFields also lists static fields such as CREATOR. An object-typed field with no
        // branch below, such as customTextsConfig, reaches else and is left unchanged.
        val fields = ChatConfiguration2::class.java.declaredFields
        try {
            val iterator = fields.iterator()
            while (iterator.hasNext()) {
                val field = iterator.next()

                val defValue = field.get(defaultSettings)
                val otherValue = field.get(otherSettings)

                // Dispatch on the runtime type of the other instance's value. A null value matches
                // no type branch and ends in else, where it is ignored.
                when (otherValue) {

                    is TimestampFtr -> {
                        // Each nested value overwrites only when set. Example: if other has
                        // timestamp enabled = null and a non-empty style, only the style is
                        // replaced and enabled keeps its current value.
                        otherValue.enabled?.let { this.timestamp.enabled = it }
                        otherValue.style.takeIf { it != TimestampStyle.empty() }
                                ?.let { this.timestamp.style = it }
                    }

                    is TextStyleConfig -> otherValue.takeIf { it != TextStyleConfig.empty() }
                            ?.let { this@ChatConfiguration2.textStyleConfig = it }

                    is FeedbackSettings -> {
                        // Scalar feedback members copy when non-null. The nested feedbackConfig is
                        // merged by its own applyOther, not replaced.
                        otherValue.enabled?.let { this.feedback.enabled = it }
                        otherValue.instantFeedback?.let { this.feedback.instantFeedback = it }
                        otherValue.timeout?.let { this.feedback.timeout = it }
                        otherValue.feedbackText?.let { this.feedback.feedbackText = it }
                        this.feedback.feedbackConfig.applyOther(otherValue.feedbackConfig)
                    }

                    is VoiceSettings -> {
                        otherValue.voiceSupport?.let { this.voiceSettings.voiceSupport = it }
                        otherValue.endSpeechSilenceTimeout?.let {
                            this.voiceSettings.endSpeechSilenceTimeout = it
                        }
                    }
                    is EnabledDeltaSettings -> otherValue.enabled?.let {
                        this.chatScroller.enabled = it
                    }

                    is DatestampSettings -> {
                        otherValue.enabled?.let { this.datestampFtr.enabled = it }
                        otherValue.enableFloatingDatestamp?.let {
                            this.datestampFtr.enableFloatingDatestamp = it
                        }
                        otherValue.datestampFormatFactory?.let {
                            this.datestampFtr.datestampFormatFactory = it
                        }
                    }

                    is MultiRequestSettings -> {
                        // Only enableMultiRequest is carried over from MultiRequestSettings.
                        otherValue.enableMultiRequest?.let { this.offlineSettings.enableMultiRequest = it }
                    }
                    is MutableMap<*, *> -> {
                        // Entries with a null value or a key that is not a NotificationScope are
                        // skipped. Scopes that exist here but not in other keep their values. A
                        // non-Boolean value throws on the cast, and the outer catch ends the
                        // merge.
                        otherValue.entries.forEach { entry ->
                            entry.value?.let { value ->
                                (entry.key as? NotificationScope)?.let {
                                    this.chatLogRequestEnalability[entry.key as NotificationScope] = value as Boolean
                                }
                            }
                        }
                    }

                    else -> {
                        try {
                            val classType = field.type
                            // For a Boolean?, Int? or Long? field, the Kotlin class maps to a
                            // primitive, so the value is copied. Object types give null and are
                            // skipped. Example: other.askAgent = false against a null default gets
                            // copied; other.askAgent = null leaves this value as it is.
                            val kClass = classType.kotlin.javaPrimitiveType

                            // only simple (primitive or boxed) values are copied as they are
                            if (kClass != null && kClass.isPrimitive && otherValue != null && otherValue != defValue) {
                                field.set(this@ChatConfiguration2, otherValue)
                            }
                        } catch (e: IllegalAccessException) {
                            // field can't be written, skip it
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // merging stops at the first failure
        }
    }

    /**
     * The stored value is the inverse of hold, so hold = true stores false. This shares a field
     * with enableMultiRequestsOnLiveAgent, and whichever call comes last wins.
     */
    fun shouldHoldOnLiveAgentRequest(hold: Boolean) = this.also {
        enableMultiRequestsOnLiveAgent = hold.not()
    }

    fun chatScroller(enabled: Boolean) = this.also {
        chatScroller.enabled = enabled
    }

    /**
     * A null factory keeps any factory set earlier; only enabled is always overwritten.
     */
    fun datestamp(enable: Boolean, datestampFactory: DatestampFormatFactory? = null) = this.also {
        datestampFtr.enabled = enable
        datestampFactory?.let { datestampFtr.datestampFormatFactory = it }
    }

    fun disableLiveChatbar() = this.also {
        this.chatbarDisplay = false
    }

    fun disableTypingIndication() = this.also {
        this.typingIndication = false
    }

    fun disableEndLiveChatSupport() = this.also {
        this.endLiveChatSupport = false
    }

    fun speechEnable(enabled: Boolean) = this.also {

        // When enabling, the default voice support is used if it already includes speech
        // recognition; otherwise plain SpeechRecognition is used. Disabling always stores None.
        voiceSettings.voiceSupport = if (enabled)
            (ConversationDefaults.defaultVoiceSupport.takeIf { it.speechRecognition }
                    ?: VoiceSupport.SpeechRecognition)
        else VoiceSupport.None
    }

    fun enableLiveAgent(enable: Boolean) = this.also{
        this.askAgent = enable
    }

    fun textStyleConfig(styleConfig: TextStyleConfig) = this.also {
        this.textStyleConfig = styleConfig
    }

    fun timestampConfig(enabled: Boolean, timestampStyle: TimestampStyle) = this.also {
        timestamp.enabled = enabled
        timestamp.style = timestampStyle
    }

    /**
     * Returns the live style object, not a copy.
     */
    fun timestampStyle() = timestamp.style

    fun disableFeedback() = this.also {
        // Goes through feedbackEnable, so instant feedback is also forced off.
        feedbackEnable(false)
    }

    fun displayUploadIndication(display: Boolean) = this.also {
        this.uploadDisplay = display
    }

    /**
     * An unset text reads as an empty string.
     */
    fun feedbackText() = feedback.feedbackText ?: ""

    fun feedbackTimeout(timeout: Int) = this.also {
        feedback.timeout = timeout
    }

    /**
     * An unset timeout reads as 30.
     */
    fun feedbackTimeout() = feedback.timeout ?: 30

    internal fun feedbackConfiguration(feedbackConfiguration: FeedbackConfig) {
        feedback.feedbackConfig = feedbackConfiguration
    }

    /**
     * Replaces the whole object, so voice values set earlier on the old instance are dropped.
     */
    fun voiceSettings(voiceSettings: VoiceSettings) = this.apply {
        this.voiceSettings = voiceSettings
    }

    internal fun feedbackConfiguration(): FeedbackConfig = feedback.feedbackConfig

    /**
     * Instant feedback can only be on when feedback is enabled. Example: (false, true) stores
     * instantFeedback = false.
     */
    internal fun feedbackEnable(enabled: Boolean, instantFeedback: Boolean = false) = this.apply {
        feedback.enabled = enabled
        feedback.instantFeedback = (enabled && instantFeedback)
    }

    fun requestTimeout(timeout: Long) = this.apply {
        requestTimeout = timeout
    }

    fun enableMultiRequestsOnLiveAgent(enable: Boolean) = this.also {
        this.enableMultiRequestsOnLiveAgent = enable
    }

    @Throws(IllegalAccessException::class)
    fun logFeedbackFeature() = feedback.logFeatureConfigurations()

    @JvmOverloads
    fun enableChatLogRequest(forScope: NotificationScope, enable: Boolean, putIfPresent: Boolean = true) = this.also {
        if (putIfPresent || !chatLogRequestEnalability.containsKey(forScope))
            this.chatLogRequestEnalability[forScope] = enable
    }

    fun isChatLogRequestEnabled(forScope: NotificationScope): Boolean {
        return this.chatLogRequestEnalability[forScope] ?: false
    }

    fun enableOfflineMultiRequests(enable: Boolean) = this.also{
        offlineSettings.enableMultiRequest = enable
    }

    fun enableAutocompleteSupport(enable: Boolean) = this.also{
        this.autocompleteEnabled = enable
    }

    fun enableFloatingDatestamp(enabled: Boolean) = this.also{
        datestampFtr.enableFloatingDatestamp = enabled
    }

    /**
     * Sets the read more threshold, clamped into the allowed range.
     */
    fun setReadMoreThreshold(threshold: Int?) = this.also {
        threshold?.let {
            ConversationDefaults.readmoreThresholdRange.run {
                readMoreThreshold = if (contains(threshold)) threshold
                else if (threshold < first) first else last
            }
        }
    }

    val datestampFormatFactory: DatestampFormatFactory? get() = datestampFtr.datestampFormatFactory

    /**
     * Falls back to the lower bound of the allowed range when no threshold was set.
     */
    val readmoreThreshold: Int get() = readMoreThreshold ?: ConversationDefaults.readmoreThresholdRange.first

    /**
     * Unknown names and unset values both return defaultStatus.
     */
    fun isEnabled( name: String, defaultStatus: Boolean = false, scope: NotificationScope? = null) : Boolean {
        // "FetchChatLogRequest" uses defaultStatus only when scope is null; otherwise a missing
        // entry gives false. "FloatingDatestamp" needs the datestamp flag set. Example: datestamp
        // true with floating null gives false, and datestamp null gives defaultStatus even if
        // floating is true.
        when (name) {
            "FetchChatLogRequest" -> scope?.let { return isChatLogRequestEnabled(scope) }
            "InstantFeedback" -> isInstantFeedbackEnabled?.let { return it }
            "TimedFeedback" -> isTimedFeedbackEnabled?.let { return it }
            "TimestampDisplay" -> isTimestampEnabled?.let { return it }
            "FloatingDatestamp" -> isDatestampEnabled?.let { return it && isFloatingDatestampEnabled == true }
            "DatestampDisplay" -> isDatestampEnabled?.let { return it }
            "ChatScroller" -> chatScroller.enabled?.let { return it }
            "HandsFree" -> voiceSettings.voiceSupport?.handsFree?.let { return it }
            "VoiceToVoice" -> voiceSettings.voiceSupport?.vocToVoc?.let { return it }
            "SpeechRecognition" -> voiceSettings.voiceSupport?.speechRecognition?.let { return it }
            "enableOfflineMultiRequests" -> offlineSettings.enableMultiRequest?.let { return it }
            "askAgent" -> askAgent?.let { return it }
            "typingIndication" -> typingIndication?.let { return it }
            "endLiveChatSupport" -> endLiveChatSupport?.let { return it }
            "file_upload_trigger" -> uploadDisplay?.let { return it }
            "chatbar" -> chatbarDisplay?.let { return it }
            "enableMultiRequestsOnLiveAgent" -> enableMultiRequestsOnLiveAgent?.let { return it }
            "Autocomplete" -> autocompleteEnabled?.let { return it }
        }

        return defaultStatus
    }

    constructor()

    /**
     * Zero declares that no file descriptors are written.
     */
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each nullable value is written as a presence int (1 or 0), followed by the value only
        // when present. The constructor reads the same marker before deciding whether to read a
        // value.
        if (requireAPIKey != null) {dest.writeInt(1);dest.writeValue(requireAPIKey)} else dest.writeInt(0)
        if (askAgent != null) {dest.writeInt(1);dest.writeValue(askAgent)} else dest.writeInt(0)
        if (typingIndication != null) {dest.writeInt(1);dest.writeValue(typingIndication)} else dest.writeInt(0)
        if (chatbarDisplay != null) {dest.writeInt(1);dest.writeValue(chatbarDisplay)} else dest.writeInt(0)
        if (endLiveChatSupport != null) {dest.writeInt(1);dest.writeValue(endLiveChatSupport)} else dest.writeInt(0)
        if (uploadDisplay != null) {dest.writeInt(1);dest.writeValue(uploadDisplay)} else dest.writeInt(0)
        if (enableMultiRequestsOnLiveAgent != null) {dest.writeInt(1);dest.writeValue(enableMultiRequestsOnLiveAgent)} else dest.writeInt(0)

        if (readMoreThreshold != null) {dest.writeInt(1);dest.writeValue(readMoreThreshold)} else dest.writeInt(0)
        // The nested objects are written as Parcelables in this order. The constructor reads them
        // back in the same order and casts them to non-null.
        dest.writeParcelable(feedback, flags)
        dest.writeParcelable(voiceSettings, flags)
        dest.writeParcelable(chatScroller, flags)
        dest.writeParcelable(timestamp, flags)
        dest.writeParcelable(textStyleConfig, flags)
        dest.writeParcelable(datestampFtr, flags)
        // Only enableMultiRequest of offlineSettings is written. The constructor rebuilds the
        // object from that one value.
        if (offlineSettings.enableMultiRequest != null) {dest.writeInt(1);dest.writeValue(offlineSettings.enableMultiRequest)} else dest.writeInt(0)
        if (requestTimeout != null) {dest.writeInt(1);dest.writeValue(requestTimeout)} else dest.writeInt(0)
        if (autocompleteEnabled != null) {dest.writeInt(1);dest.writeValue(autocompleteEnabled)} else dest.writeInt(0)
        // Map keys and values are written with generic value encoding and read back with
        // NotificationScope's class loader.
        dest.writeMap(chatLogRequestEnalability)
        // customTextsConfig crosses the Parcel as a Gson JSON string, not as a Parcelable.
        dest.writeString(Gson().toJson(customTextsConfig))
    }

    /**
     * Reads in exactly the order writeToParcel writes. Reordering either side shifts every later
     * read.
     */
    protected constructor(parcel: Parcel) {
        requireAPIKey = if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        askAgent = if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        typingIndication = if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        chatbarDisplay = if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        endLiveChatSupport = if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        uploadDisplay = if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        enableMultiRequestsOnLiveAgent = if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        readMoreThreshold = if (parcel.readInt() != 0) parcel.readValue(Int::class.java.classLoader) as Int else null
        feedback = parcel.readParcelable<FeedbackSettings>(FeedbackSettings::class.java.classLoader) as FeedbackSettings
        voiceSettings = parcel.readParcelable<VoiceSettings>(VoiceSettings::class.java.classLoader) as VoiceSettings
        chatScroller = parcel.readParcelable<EnabledDeltaSettings>(EnabledDeltaSettings::class.java.classLoader) as EnabledDeltaSettings
        timestamp = parcel.readParcelable<TimestampFtr>(TimestampFtr::class.java.classLoader) as TimestampFtr
        textStyleConfig = parcel.readParcelable<TextStyleConfig>(TextStyleConfig::class.java.classLoader) as TextStyleConfig
        datestampFtr = parcel.readParcelable<DatestampSettings>(DatestampSettings::class.java.classLoader) as DatestampSettings
        offlineSettings = MultiRequestSettings(if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null)
        requestTimeout = if (parcel.readInt() != 0) parcel.readValue(Long::class.java.classLoader) as Long else null
        autocompleteEnabled = if (parcel.readInt() != 0) parcel.readValue(Boolean::class.java.classLoader) as Boolean else null
        // readMap adds entries into the map created by the field initializer.
        parcel.readMap(chatLogRequestEnalability, NotificationScope::class.java.classLoader)
        // Rebuilds the custom texts from the JSON string written by writeToParcel.
        customTextsConfig = Gson().fromJson(parcel.readString(), CustomNoAnswerText::class.java)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<ChatConfiguration2> {
            override fun createFromParcel(source: Parcel): ChatConfiguration2 = ChatConfiguration2(source)
            override fun newArray(size: Int): Array<ChatConfiguration2?> = arrayOfNulls(size)
        }
    }
}
