/*
 * Reads the lowercase grace key into a RobotReturn, alongside the PascalCase status fields.
 */
package api.model.response;

import app.account.model.RobotReturn;
import com.google.gson.annotations.SerializedName;

public class GraceResponse extends BaseResponse {
    @SerializedName("grace")
    private RobotReturn grace;

    public RobotReturn getGrace() {
        return grace;
    }
}
