package api.model.response;

/**
 * Adds no fields; Gson skips any JSON keys beyond the BaseResponse ones.
 */
public class EmptyResponse extends BaseResponse {
    /**
     * An empty response
     */
}
