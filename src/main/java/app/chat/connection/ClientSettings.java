package app.chat.connection;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Client-wide settings of the live chat REST and stream connections.
 */
public class ClientSettings
{
    /**
     * The server mode of the client (0: production).
     */
    public static int serverMode = 0;

    private static String userAgent = "";

    public static String getUserAgent()
    {
        return userAgent;
    }

    public static void setUserAgent(String agent)
    {
        userAgent = agent;
    }

    /**
     * @param key the API key of the chat account
     * @return the Authorization header value that carries the key
     */
    public static String getAuthorizationHeader(String key)
    {
        return "Basic " + Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8));
    }
}
