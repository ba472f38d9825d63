package api.model.response;

/**
 * Holds only the inherited BaseResponse status fields.
 */
public class PlainResponse extends BaseResponse {
    /**
     * A basic API response
     */

}
