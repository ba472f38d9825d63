package app.chat.connection;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Interface for Bold API request callbacks to signal success or error.
 *
 */
public interface ResponseCallback
{
    /**
     * This method is invoked when the API returns a success response.
     * @param response the server response
     */
    void onSuccess(JSONObject response);

    /**
     * This method is invoked when the API is unable to fulfill the request. The reason should be specified in the code and message. 
     * @param responseCode the error code
     * @param message an error message
     * @param errorResponse the parsed error response from the server, if available
     */
    void onError(int responseCode, String message, JSONObject errorResponse);
    
    /**
     * This method is invoked on a network or I/O error.
     * @param exception the exception that was thrown
     */
    void onFailure(IOException exception);
}
