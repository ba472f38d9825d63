package app.chat.connection;

import java.util.Map;

/**
 * Results are reported only through the callback, never by return value.
 */
public interface RequestSender
{
    /**
     * Send a request to the Bold API.
     *
     * @param apiPath the API endpoint path
     * @param params the query string for the API request
     * @param callback the callbacks for success and failure
     */
	void send(String apiPath, Map<String, Object> params, ResponseCallback callback);
}
