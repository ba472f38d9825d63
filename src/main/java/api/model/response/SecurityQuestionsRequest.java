/*
 * Extends BaseResponse but offers only a setter: code fills the list of Request objects, and when
 * the object is serialized Gson writes it under SecurityQuestions with any non-null inherited
 * fields.
 */
package api.model.response;

import app.account.model.Request;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class SecurityQuestionsRequest extends BaseResponse {
    @SerializedName("SecurityQuestions")
    private ArrayList<Request> securityQuestions;

    public void setSecurityQuestions(ArrayList<Request> securityQuestions) {
        this.securityQuestions = securityQuestions;
    }
}
