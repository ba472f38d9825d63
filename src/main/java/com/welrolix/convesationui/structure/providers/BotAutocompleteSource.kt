/*
 * Sends the phrase to the knowledge base through the shared DataManager and passes the answer to
 * the caller's callback as an AutocompleteResult. Each answer's words become one SpannableString,
 * kept in the order the answers came. A failed or empty response reaches the same callback as a
 * result with an error and no data, so the caller handles both outcomes in one place.
 */
package com.welrolix.convesationui.structure.providers

import android.text.SpannableString
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.WelrolixApi
import com.welrolix.nanoengine.channel.AutocompleteResponse
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import java.lang.reflect.Type

/**
 * Suggestions from the bot knowledge base (its autoComplete API) for the account of the chat.
 */
class BotAutocompleteSource(private val account: BotAccount, private val maxResults: Int = 5) : AutocompleteSource {

    override fun produce(phrase: String, onReady: (AutocompleteResult) -> Unit) {
        // maxResults is passed to the request along with the account and the phrase.
        DataManager.getInstance().fetchData(WelrolixApi.RequestFactory.autocompleteRequest(account, phrase, maxResults),
            object : OnDataResponse<AutocompleteResponse> {

                // Tells the data layer which class to parse the response body into.
                override val type: Type
                    get() = AutocompleteResponse::class.java

                override fun onResponse(response: Response<AutocompleteResponse>) {
                    val answers = response.data?.answers
                    // A response with no error but no answers list still counts as a failure, so
                    // the callback never gets a result with both data and error null.
                    if (response.error != null || answers == null) {
                        // A null error is replaced by a general_error here, so onError always has
                        // an error to pass on.
                        onError(response.error ?: SdkError("general_error", "Empty response"))
                        return
                    }
                    // An empty answers list is not an error: it gives a successful result with an
                    // empty list.
                    onReady(AutocompleteResult(phrase, answers.map { SpannableString(it.words) }))
                }

                // Also reached from onResponse; the result carries the asked phrase, so the input
                // can match it to its current text.
                override fun onError(error: SdkError) {
                    onReady(AutocompleteResult(phrase, error = error))
                }
            })
    }
}
