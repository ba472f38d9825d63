/*
 * Carries the result of fetching security questions: the full question list, the id of the
 * question the user picked, a success flag and an error message.
 */
package co.uk.zaltevel.android.pojos;

import java.util.ArrayList;

import app.account.model.Request;

public class SecurityQuestionResults {

    private String userSelectedQuestionId;

    private ArrayList<Request> allQuestions;

    private String errorMessage;

    private boolean success;

    /**
     * Leaves every reference null and success false.
     */
    public SecurityQuestionResults() {

    }

    /**
     * Does not set success or errorMessage, so success stays false until setSuccess is called.
     */
    public SecurityQuestionResults(String userSelectedQuestionId, ArrayList<Request> allQuestions) {
        this.userSelectedQuestionId = userSelectedQuestionId;
        this.allQuestions = allQuestions;
    }

    public String getUserSelectedQuestionId() {
        return userSelectedQuestionId;
    }

    public void setUserSelectedQuestionId(String userSelectedQuestionId) {
        this.userSelectedQuestionId = userSelectedQuestionId;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public ArrayList<Request> getAllQuestions() {
        return allQuestions;
    }

    public void setAllQuestions(ArrayList<Request> allQuestions) {
        this.allQuestions = allQuestions;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
