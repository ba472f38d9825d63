package app.chat.form;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.chat.connection.HttpPostTask;
import app.chat.connection.ResponseCallback;

/**
 * The visitor's side of a live chat account: its API key and the settings of the next chat
 * request. requestChat asks the server for a chat; the ChatConfig it gives does the rest. The REST
 * calls of the account and its chats run one after the other on a background thread.
 */
public class SessionInfo extends SessionKey
{
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Map<String, Object> params;
    private boolean transcript;
    private String language;
    private long queueId;
    private long department;

    public SessionInfo(String apiKey)
    {
        super(apiKey);
    }

    public SessionKey getSessionKey()
    {
        return this;
    }

    /**
     * @param params the visitor's data, sent with the chat request
     */
    public void setParams(Map<String, Object> params)
    {
        this.params = params;
    }

    /**
     * @param transcript true to start the chat without its pre-chat form
     */
    public void setTranscript(boolean transcript)
    {
        this.transcript = transcript;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public void setQueueId(long queueId)
    {
        this.queueId = queueId;
    }

    public long getDepartment()
    {
        return department;
    }

    public void setDepartment(long department)
    {
        this.department = department;
    }

    /**
     * Calls a method of the REST API in the background.
     */
    void post(String method, Map<String, Object> params, ResponseCallback callback)
    {
        executor.execute(new HttpPostTask(0, this, getKey(), method, params, callback));
    }

    /**
     * Asks the server for a chat. The chat it creates is unavailable, waits for its pre-chat
     * form, or starts at once.
     *
     * @param callbacks hears how the request goes
     * @param customFields further request values; null values are left out
     */
    public void requestChat(final ChatCallbacks callbacks, Map<String, String> customFields)
    {
        Map<String, Object> request = new HashMap<>();
        if (customFields != null)
        {
            for (Map.Entry<String, String> field : customFields.entrySet())
            {
                if (field.getValue() != null)
                {
                    request.put(field.getKey(), field.getValue());
                }
            }
        }
        if (language != null)
        {
            request.put("Language", language);
        }
        if (queueId != 0)
        {
            request.put("QueueID", queueId);
        }
        if (department != 0)
        {
            request.put("DepartmentID", department);
        }
        request.put("SkipPreChat", transcript);
        if (params != null)
        {
            request.put("Data", new JSONObject(params).toString());
        }

        post("createChat", request, new ResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                new ChatConfig(SessionInfo.this, response).created(response, callbacks);
            }

            @Override
            public void onError(int responseCode, String message, JSONObject errorResponse)
            {
                callbacks.onChatStartFailed(responseCode, message);
            }

            @Override
            public void onFailure(IOException exception)
            {
                callbacks.onConnectionError(-100, String.valueOf(exception.getMessage()));
            }
        });
    }
}
