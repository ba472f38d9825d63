/*
 * Gson-mapped pair of boolean fields, with no getters or setters.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class QuestionAnswer {

    @SerializedName("QuestionNumber")
    private boolean questionNumber;

    @SerializedName("Answer")
    private boolean answer;
}
