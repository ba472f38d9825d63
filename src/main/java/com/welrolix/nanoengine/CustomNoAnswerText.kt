/*
 * Stores a no-answer message read by Gson. getCustomNoAnswerText replaces the quoted token
 * '{QUERY}', quotes included, with the query.
 */
package com.welrolix.nanoengine

import com.google.gson.annotations.SerializedName

class CustomNoAnswerText {
    @SerializedName("customNoAnswersText")
    private var customNoAnswersText: String = ""

    fun getCustomNoAnswerText(query: String): String {
           return customNoAnswersText.replace("'{QUERY}'", query)
    }

}
