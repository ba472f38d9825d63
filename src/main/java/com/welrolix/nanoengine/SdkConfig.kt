/*
 * Holds SDK settings read from JSON. Several of its properties are views onto conversationSettings
 * rather than stored fields, so reading or writing them reads or changes that object.
 */
package com.welrolix.nanoengine

import com.google.gson.annotations.SerializedName
import com.welrolix.nanoengine.channel.SearchResponse
import com.welrolix.nanoengine.model.configuration.ChatConfiguration2

open class SdkConfig {
    @SerializedName("initialText") var initialText:String? = null
    @SerializedName("onloadQuestionId") var welcomeArticleId:String? = null
    @SerializedName("conversationSettings") var conversationSettings = ChatConfiguration2()

    var kbLanguageCode: String? = null
    /**
     * A null assignment is passed on as false.
     */
    internal var autocompleteEnabled:Boolean?
        get() = conversationSettings.autocompleteEnabled
        set(enabled) {conversationSettings.enableAutocompleteSupport(enabled?:false)}

    var requestTimeout:Long?
        get() = conversationSettings.requestTimeout
        set(timeout) {conversationSettings.requestTimeout = timeout}

    /**
     * Getting and setting both go to conversationSettings, so replacing conversationSettings also
     * changes the value seen here.
     */
    var feedbackConfiguration: FeedbackConfig
        get() = conversationSettings.feedbackConfiguration()
        internal set(conf) {conversationSettings.feedbackConfiguration(conf)}

    @SerializedName("faqData") var faqData:Any? = null
    @SerializedName("eventTrackingSamplingLevel") var eventTrackingSamplingLevel: Float? = null
    var faqGroups: Array<SearchResponse>? = null
}
