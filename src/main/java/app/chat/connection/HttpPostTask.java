package app.chat.connection;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.chat.form.SessionKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Sends a POST request to the Bold REST API and passes the parsed response to a callback.
 */
public class HttpPostTask implements Runnable
{
    private final SessionKey account;
    private final ResponseCallback callback;
    private final String endpoint;
    private final Map<String, Object> params;

    /**
     * Create a new request to be run in a background thread.
     *
     * @param accountId an integer ID (not used)
     * @param account the visitor account information
     * @param apiKey an API token (not used)
     * @param endpoint the API path
     * @param params the request parameters
     * @param callback the callback for success or error
     */
    public HttpPostTask(int accountId, SessionKey account, String apiKey, String endpoint, Map<String, Object> params, ResponseCallback callback)
    {
        this.account = account;
        this.endpoint = endpoint;
        this.params = params;
        this.callback = callback;
    }

    /**
     * Process the request in a background thread, parsing the response and calling the appropriate callbacks.
     */
    @Override
    public void run()
    {
        // The account timestamp fills the /aid/ segment of the URL.
        long locAccountId = this.account.getTimestamp();  // local account ID
        String locLiveChatSuffix = this.account.getSuffix();
        String urlString = "";
        int serverMode = ClientSettings.serverMode; // read but not used further

        try
        {
			// A null suffix gives the base host "api.belnetra.com"; a suffix of "2" gives
			// "api2.belnetra.com".
			String chatServerDomain = "api" + (locLiveChatSuffix == null ? "" : locLiveChatSuffix) + ".belnetra.com";
			// URLEncoder encodes the whole path, so any "/" in it becomes "%2F".
			urlString = System.getProperty("chat.live.url", "https://" + chatServerDomain) + "/aid/" + locAccountId + "/rest/json/v1/" + URLEncoder.encode(this.endpoint, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // An empty URL makes new URL() throw MalformedURLException, an IOException, so the
            // callback's onFailure runs.
            urlString = "";
        }
        
        try
        {
            // Process with standard URLEncoding
            StringBuilder queryStringBuilder = new StringBuilder();
            // The body is form-encoded with "&" after every pair, including the last: {a=1, b=x y}
            // gives "a=1&b=x+y&". Pair order follows the map's iteration order.
            if (this.params != null && this.params.size() > 0) {
                
                for (String key : this.params.keySet()) {
                    String value = this.params.get(key).toString();
                    queryStringBuilder.append(URLEncoder.encode(key, "UTF-8"));
                    queryStringBuilder.append("=");
                    queryStringBuilder.append(URLEncoder.encode(value, "UTF-8"));
                    queryStringBuilder.append("&");
                }
            }

            HttpURLConnection connection = (HttpURLConnection)FirebasePerfUrlConnection.instrument((new URL(urlString)).openConnection());
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // This must be set before getOutputStream() is called, or a request body cannot be
            // written.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", ClientSettings.getUserAgent());
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Authorization", ClientSettings.getAuthorizationHeader(this.account.getKey()));
            // getOutputStream() opens the connection, so all request headers have to be set before
            // this call.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
            outputStreamWriter.write(queryStringBuilder.toString());
            outputStreamWriter.flush();
            outputStreamWriter.close();
            InputStream inputStream;

            // Accept-Encoding is set by hand above, so the body is unzipped here based on the
            // reply header.
            if ("gzip".equals(connection.getHeaderField("Content-Encoding")))
            {
                inputStream = new GZIPInputStream(connection.getInputStream());
            }
            else
            {
                inputStream = connection.getInputStream();
            }

            JSONObject response;
            try
            {
                response = new JSONObject(new JSONTokener(kotlin.io.TextStreamsKt.readText(new InputStreamReader(inputStream))));
            }
            finally
            {
                inputStream.close();
            }

            // With no callback, every outcome is dropped silently.
            if (this.callback != null)
            {
                // Only the exact string "success" goes to onSuccess; every other status goes to
                // onError along with the full response.
                if ("success".equals(response.optString("Status", "")))
                {
                    this.callback.onSuccess(response);
                }
                else
                {
                    this.callback.onError(response.optInt("Code", -1), response.optString("Message", ""), response);
                }
            }
        }
        catch (JSONException e)
        {
            if (this.callback != null)
            {
                // -102 marks a body that could not be parsed; no response object is available to
                // pass on.
                this.callback.onError(-102, "Response from server was not understood", null);
            }
        }
        catch (IOException e)
        {
            if (this.callback != null)
            {
                // getInputStream() throws for HTTP 4xx and 5xx statuses, so these arrive at
                // onFailure rather than onError.
                this.callback.onFailure(e);
            }
        }
    }

}
