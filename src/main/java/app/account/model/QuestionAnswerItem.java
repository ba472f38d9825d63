/*
 * Pairs a question number with its answer text under the JSON keys QuestionNumber and Answer; no
 * accessors are declared.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class QuestionAnswerItem {

    @SerializedName("QuestionNumber")
    private int questionNumber;
    @SerializedName("Answer")
    private String answer;

    public QuestionAnswerItem() {
    }
}
