package api.model.response;

/**
 * POJO for a simple response
 */
public class SimpleResponse extends BaseResponse {
    /**
     * A basic API response
     */
}
