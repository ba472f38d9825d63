package app.chat.connection;

import java.util.HashMap;

/**
 * Represents a REST API request including a request path, request parameters, and success and error callbacks.
 *
 */
public class ApiRequest
{
    private String path;
    private HashMap<String, Object> params;
    private ResponseCallback callback;

    /**
     * Initializes the request parameters.
     * @param path the request path
     * @param params the request parameters
     * @param callback the success and error callbacks
     */
    public ApiRequest(String path, HashMap<String, Object> params, ResponseCallback callback)
    {
        this.path = path;
        // The map is stored by reference, so later changes by the caller show up in getParams().
        this.params = params;
        this.callback = callback;
    }

    /**
     * @return the success and error callbacks
     */
    public ResponseCallback getCallback()
    {
        return this.callback;
    }

    /**
     * @return the request path
     */
    public String getPath()
    {
        return this.path;
    }

    /**
     * @return the request parameters
     */
    public HashMap<String, Object> getParams()
    {
        // Returns the same map that was passed in, not a copy.
        return this.params;
    }
}
