/*
 * Holds the SDK configuration for the conversation UI and answers both provider interfaces from
 * it. Most getters read the current SdkConfig or its conversationSettings, so they work on
 * defaults until fetchConfigurations replaces them. A fetch swaps in the server response, folds
 * the previously held conversation settings into it, may change the global HTTP timeout, and then
 * reports through the ConfigurationLoaded callback given to that fetch.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.structure.components.TtsConfig
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.SdkConfig
import com.welrolix.nanoengine.model.conversation.statement.BotStatement
import com.welrolix.nanoengine.model.configuration.ChatConfiguration2
import com.welrolix.nanoengine.model.configuration.ChatConfigurationProvider
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConfigurationSourceFactory
import com.welrolix.nanoengine.model.configuration.DatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.FeedbackSettings
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.nanoengine.model.configuration.VoiceSettings
import com.welrolix.sdkcore.model.NotificationScope
import com.welrolix.sdkcore.utils.DataResult
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.OnResponse

internal class ConversationConfigProvider : ChatConfigurationProvider, UIConfigurationProvider {

    var configurationSourceFactory: ConfigurationSourceFactory? = null
    private var configurationLoaded: ConfigurationLoaded? = null
    /**
     * Starts as a default SdkConfig, so every getter has a value before any fetch completes.
     */
    private var configuration: SdkConfig = SdkConfig()
    internal var baseSettings: ChatConfiguration2? = null

    fun conversationSettings(): ChatConfiguration2 = configuration.conversationSettings

    internal fun setConversationSettings(value: ChatConfiguration2) {
        configuration.conversationSettings = value
    }

    override fun datestampFormatFactory(context: Context?): DatestampFormatFactory {
        // Falls back to the UIConfigurationProvider default when the settings carry no factory.
        return conversationSettings().datestampFormatFactory ?: super<UIConfigurationProvider>.datestampFormatFactory(context)
    }

    override fun getKbLanguageCode(): String? = configuration.kbLanguageCode

    /**
     * A missing initial text yields an empty hint rather than null.
     */
    override fun getTextInputHint(): String = configuration.initialText ?: ""

    override fun isEnabled(name: String, defaultStatus: Boolean, scope: NotificationScope?): Boolean {
        return conversationSettings().isEnabled(name, defaultStatus, scope)
    }

    override fun timeStampStyle(): TimestampStyle {
        return conversationSettings().timestampStyle()
    }

    override fun textStyle(): TextStyleConfig {
        return conversationSettings().textStyleConfig
    }

    override fun getVoiceSettings(): VoiceSettings? = conversationSettings().voiceSettings

    // first non empty FAQ group, if any
    override fun getFAQs(): BotStatement? = configuration.faqGroups?.takeIf { it.isNotEmpty() }
            ?.find { !it.isEmpty() }?.toStatementResponse()

    override val readmoreThreshold: Int
        get() = conversationSettings().readmoreThreshold

    override fun getEventTrackingSamplingLevel(): Float? = configuration.eventTrackingSamplingLevel

    override val feedbackConfig: FeedbackSettings
        get() = conversationSettings().feedback

    override fun getWelcomeArticleId(): String? = configuration.welcomeArticleId

    override val ttsConfig: TtsConfig
        get() = configuration.ttsConfig

    /**
     * Both supertypes offer this two-argument form; the call picks ChatConfigurationProvider's
     * implementation.
     */
    override fun isEnabled(name: String, defaultStatus: Boolean): Boolean = super<ChatConfigurationProvider>.isEnabled(name, defaultStatus)

    fun fetchConfigurations(account: AccountInfo, configurationLoaded: ConfigurationLoaded?) {
        // Stored before the request so onConfigurationResponse can reach it; a later fetch
        // replaces the listener.
        this.configurationLoaded = configurationLoaded

        // With no source factory, or a factory that returns null, no request is made and the
        // listener is never called.
        configurationSourceFactory?.create(account)?.fetchConfiguration(object: OnResponse<SdkConfig> {

            override fun onResponse(response: SdkConfig) {
                // Read before configuration is replaced, because afterwards conversationSettings()
                // would return the response's own settings.
                val configChatSettings = conversationSettings()
                val responseSettings = response.conversationSettings

                configuration = response
                // applyOther combines the fetched settings with those held before the fetch, and
                // the result becomes the active settings.
                configuration.conversationSettings = responseSettings.applyOther(configChatSettings)
                response.eventTrackingSamplingLevel = configuration.eventTrackingSamplingLevel
                // A non-null requestTimeout becomes HttpRequest.defaultTimeout, which is shared by
                // all HttpRequest users; null leaves it unchanged.
                configuration.requestTimeout?.toLong()?.let { HttpRequest.defaultTimeout = it }
                onConfigurationResponse(DataResult(configuration))
            }

            override fun onError(error: SdkError) {
                // message is composed but not reported
                val message = "!!! Configurations fetched with error. $error"
                // The last held configuration is passed as data, so the listener receives true
                // together with the error.
                onConfigurationResponse(DataResult(configuration, error))
            }
        })
    }

    fun onConfigurationResponse(result: DataResult<SdkConfig>) {
        // Null data keeps the current configuration; the listener learns success only as whether
        // data was present.
        configuration = result.data ?: configuration
        result.error?.reason
        configurationLoaded?.onComplete(DataResult(result.data != null, result.error))
    }
}
