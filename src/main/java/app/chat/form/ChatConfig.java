/*
 * Keeps one chat's state and drives it in a fixed order: the constructor reads the creation reply,
 * created reports it unavailable, waits for a pre-chat form or starts it, and a successful
 * "startChat" post stamps the start and opens the stream. Stream events come back through the
 * ChatListener methods at the end and fan out to four listener lists. endChat, markUnavailable and
 * an "ended" event all go through markEnded, which stamps the end and closes the stream. Ping
 * results and stream callbacks share the connectionLost flag, and reactivate pings before
 * rebuilding the stream.
 */
package app.chat.form;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.TyperInfo;
import app.chat.action.SelectedDuration;
import app.chat.connection.ChatConnection;
import app.chat.connection.ChatStreamConnection;
import app.chat.connection.ResponseCallback;
import chat.forms.LabelMaps;
import com.welrolix.sdkcore.utils.IdAndTimeGenerator;

/**
 * One live chat, as the server created it for a SessionInfo. Its REST calls go through the
 * session; its events (messages, typing, answer, queue position, end) come over a
 * ChatStreamConnection, opened once the chat has started, and go to the registered listeners.
 */
public class ChatConfig implements app.chat.connection.ChatListener
{
    /**
     * Every post goes through this session, and each new stream connection is built with it.
     */
    private final SessionInfo connector;
    private final long chatId;
    private final long clientId;
    private final long visitorId;
    private final long queueId;
    private final String serverSet;
    private final int answerTimeout;
    private final int timeoutSeconds;
    private final String chatUrl;
    private String language;
    /**
     * changeLanguage clears and refills this map in place rather than replacing it, so a caller
     * holding the map from getBrandings sees the new entries.
     */
    private final Map<String, String> brandings;
    private final LabelMaps labelMaps;

    /**
     * These three stay null until their step happens: started on a successful "startChat",
     * answered on the "answered" event, ended in markEnded; isActive and isEnded read them.
     */
    private Date started;
    private Date answered;
    private Date ended;
    /**
     * Stays Unknown until markEnded records a reason.
     */
    private EndedReason endedReason = EndedReason.Unknown;
    /**
     * Set by a failed ping or a stream failure, cleared by a successful ping or an opened stream;
     * nothing here reconnects on its own, reactivate does that when called.
     */
    private boolean connectionLost;
    /**
     * Raw post-chat JSON; a PostChatForm is built from it only when listeners are told the chat
     * ended.
     */
    private JSONObject postChat;
    /**
     * Null until the chat starts and again after closeStream.
     */
    private ChatConnection connection;
    /**
     * Keyed by person id, so each person's latest typing event replaces the earlier one; the
     * concurrent map lets callers read it while stream events update it.
     */
    private final Map<Long, TyperInfo> typers = new ConcurrentHashMap<>();

    /**
     * Copy-on-write lists, so a listener can add or remove itself during a notification loop
     * without a ConcurrentModificationException; each loop runs over the list as it was when the
     * loop began.
     */
    private final List<ChatListener> chatListeners = new CopyOnWriteArrayList<>();
    private final List<ChatUpdateListener> typingListeners = new CopyOnWriteArrayList<>();
    private final List<ChatMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<ChatQueueListener> queueListeners = new CopyOnWriteArrayList<>();

    /**
     * Only reads the reply; no request is sent until created or a submit call.
     */
    ChatConfig(SessionInfo connector, JSONObject json)
    {
        this.connector = connector;
        this.chatId = json.optLong("ChatID");
        this.clientId = json.optLong("ClientID");
        this.visitorId = json.optLong("VisitorID");
        this.queueId = json.optLong("QueueID");
        // has() keeps these null when the key is absent, so callers can tell a missing value from
        // one the server sent.
        this.serverSet = json.has("ServerSet") ? json.optString("ServerSet") : null;
        this.answerTimeout = json.optInt("AnswerTimeout");
        // optInt gives 60 when "ReconnectTimeout" is absent or not a number; "AnswerTimeout" above
        // falls back to 0 the same way.
        this.timeoutSeconds = json.optInt("ReconnectTimeout", 60);
        this.chatUrl = json.optString("ChatURL");
        this.language = json.has("Language") ? json.optString("Language") : null;
        // Brandings are read before labelMaps is built, since LabelMaps is given this same map; a
        // missing object gives an empty map, not null.
        this.brandings = toMap(json.optJSONObject("Brandings"));
        this.labelMaps = new LabelMaps(this.brandings, toMap(json.optJSONObject("ChatWindowSettings")));
    }

    /**
     * Flattens a JSON object to strings: optString turns numbers and booleans into their text, so
     * {"Size": 12} gives "Size" mapped to "12". A null object gives an empty map.
     */
    private static Map<String, String> toMap(JSONObject json)
    {
        Map<String, String> map = new HashMap<>();
        if (json != null)
        {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    /**
     * A fresh map for each post, so parameters of one call never carry into another; every post
     * starts with the chat's "ChatID".
     */
    private Map<String, Object> request()
    {
        Map<String, Object> params = new HashMap<>();
        params.put("ChatID", chatId);
        return params;
    }

    /**
     * Each key gets the form's type as prefix, so type "PreChat" and key "Name" give
     * "PreChatName"; with no type the key is used bare. Fields whose value is null are left out.
     */
    private static void putFields(Map<String, Object> params, FormBase form)
    {
        String prefix = form.getFormType() == null ? "" : form.getFormType();
        for (FormField field : form.getFieldList())
        {
            if (field.getValue() != null)
            {
                params.put(prefix + field.getKey(), field.getValue());
            }
        }
    }

    /**
     * Tells the callbacks what the server made of the chat request: unavailable, waiting for its
     * pre-chat form, or (with no form) started.
     */
    void created(JSONObject response, ChatCallbacks callbacks)
    {
        // An "Unavailable" object overrides the rest of the reply: nothing is started and
        // onChatCreated is not called.
        JSONObject unavailable = response.optJSONObject("Unavailable");
        if (unavailable != null)
        {
            JSONObject form = unavailable.optJSONObject("Form");
            callbacks.onUnavailabilityReceived(SelectedDuration.of(unavailable.optString("Reason")),
                    form == null ? null : new DefaultForm(form), this, brandings);
            return;
        }

        JSONObject preChat = response.optJSONObject("PreChat");
        // onChatCreated runs before start, so callers learn of the chat, and from a null form that
        // there is no pre-chat step, before onChatStarted or onChatStartFailed.
        callbacks.onChatCreated(preChat == null ? null : new PreChatForm(preChat), this);
        if (preChat == null)
        {
            start(null, callbacks);
        }
    }

    /**
     * Shared by created and submitPreChatForm; any form answers go with "startChat". Only on
     * success is started stamped and the stream opened, both before the callback, so the callback
     * already sees isActive true.
     */
    private void start(PreChatForm form, final ChatStartListener callback)
    {
        Map<String, Object> params = request();
        if (form != null)
        {
            putFields(params, form);
        }
        connector.post("startChat", params, new ResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                started = new Date();
                openStream();
                callback.onChatStarted();
            }

            @Override
            public void onError(int responseCode, String message, JSONObject errorResponse)
            {
                callback.onChatStartFailed(responseCode, message);
            }

            @Override
            public void onFailure(IOException exception)
            {
                // -100 marks a transport failure, which errorCodeOf maps to a connection error;
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null.
                callback.onChatStartFailed(-100, String.valueOf(exception.getMessage()));
            }
        });
    }

    /**
     * Overwrites the connection field without stopping an older stream, so a caller that may
     * already have one closes it first, as reactivate does.
     */
    private void openStream()
    {
        connection = new ChatStreamConnection(chatUrl, connector, this, this);
    }

    /**
     * Does nothing when no stream is open; clearing the field makes a second call skip stop() and
     * lets a later openStream start fresh.
     */
    private void closeStream()
    {
        if (connection != null)
        {
            connection.stop();
            connection = null;
        }
    }

    /**
     * Starts the chat with the visitor's answers to its pre-chat form.
     */
    public void submitPreChatForm(PreChatForm form, ChatStartListener callback)
    {
        start(form, callback);
    }

    /**
     * The form object is handed back to both outcomes, so the caller can tell which submission
     * finished.
     */
    public void submitPostChatForm(final PostChatForm form, final FormCallback callback)
    {
        Map<String, Object> params = request();
        putFields(params, form);
        connector.post("submitPostChat", params, new ResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                callback.onPostChatSubmitted(form);
            }

            @Override
            public void onError(int responseCode, String message, JSONObject errorResponse)
            {
                callback.onPostChatFailed(form, responseCode, message);
            }

            @Override
            public void onFailure(IOException exception)
            {
                callback.onPostChatFailed(form, -100, String.valueOf(exception.getMessage()));
            }
        });
    }

    /**
     * Sends the message the visitor left on the form of an unavailable chat.
     */
    public void submitUnavailableForm(DefaultForm form, final FormCallback callback)
    {
        Map<String, Object> params = request();
        putFields(params, form);
        connector.post("submitUnavailable", params, new ResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                // Null code and message mean success; failures use the same callback with the
                // server's code or -100.
                callback.onUnavailabilitySubmitted(null, null);
            }

            @Override
            public void onError(int responseCode, String message, JSONObject errorResponse)
            {
                callback.onUnavailabilitySubmitted(responseCode, message);
            }

            @Override
            public void onFailure(IOException exception)
            {
                callback.onUnavailabilitySubmitted(-100, String.valueOf(exception.getMessage()));
            }
        });
    }

    /**
     * Asks the server to email the chat's transcript.
     */
    public void saveTranscriptEmail(String email, ResponseCallback callback)
    {
        Map<String, Object> params = request();
        params.put("Email", email);
        // The caller's callback gets the server's answer directly; it is not wrapped as it is in
        // ping.
        connector.post("emailTranscript", params, callback);
    }

    public void setVisitorTyping(boolean typing)
    {
        Map<String, Object> params = request();
        params.put("IsTyping", typing);
        // No callback: the outcome of a typing notice is not reported.
        connector.post("visitorTyping", params, null);
    }

    /**
     * Sends a message; the chat's stream gives it back as a visitor message with the same id once
     * the server has it.
     *
     * @return the id of the message
     */
    public long sendMessage(String message)
    {
        long messageId = IdAndTimeGenerator.INSTANCE.syncedCurrentTimeMillis();
        Map<String, Object> params = request();
        params.put("MessageID", messageId);
        params.put("Message", message);
        // The id is returned at once, before the post completes, and the post's outcome is not
        // reported.
        connector.post("sendMessage", params, null);
        return messageId;
    }

    /**
     * Tells the server the visitor is still there; a failure marks the connection as lost.
     *
     * @param closed true if the visitor closed the chat window
     * @param callback hears the server's answer, may be null
     */
    public void ping(boolean closed, final ResponseCallback callback)
    {
        Map<String, Object> params = request();
        params.put("Closed", closed);
        connector.post("ping", params, new ResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                // Only success clears the flag and only a transport failure sets it; a server
                // error response leaves it as it was.
                connectionLost = false;
                if (callback != null) callback.onSuccess(response);
            }

            @Override
            public void onError(int responseCode, String message, JSONObject errorResponse)
            {
                if (callback != null) callback.onError(responseCode, message, errorResponse);
            }

            @Override
            public void onFailure(IOException exception)
            {
                connectionLost = true;
                if (callback != null) callback.onFailure(exception);
            }
        });
    }

    /**
     * Takes up a chat whose connection was lost: once the server answers, its stream is opened
     * again.
     */
    public void reactivate(final ChatErrorListener callback)
    {
        // The ping's own handler runs first, so connectionLost is already cleared when the stream
        // is rebuilt; the caller hears only of errors, never of success.
        ping(false, new ResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                // Close first, because openStream overwrites the field and would leave the old
                // stream running.
                closeStream();
                openStream();
            }

            @Override
            public void onError(int responseCode, String message, JSONObject errorResponse)
            {
                callback.onChatError(responseCode, message);
            }

            @Override
            public void onFailure(IOException exception)
            {
                callback.onConnectionError(-100, String.valueOf(exception.getMessage()));
            }
        });
    }

    /**
     * Ends the chat (unless the server already has) and hands its post-chat form, if any, to the
     * chat listeners.
     */
    public void endChat(final EndedReason reason, final ChatErrorListener callback)
    {
        // A chat already ended, by the server or an earlier call, is not posted again; listeners
        // are told once more, with the post-chat form kept from that end.
        if (ended != null)
        {
            notifyEnded();
            return;
        }
        Map<String, Object> params = request();
        params.put("Reason", reason.name());
        connector.post("finishChat", params, new ResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                // markEnded runs before notifyEnded, so listeners already see isEnded true and get
                // the form this reply carried.
                markEnded(reason, response.optJSONObject("PostChat"));
                notifyEnded();
            }

            @Override
            public void onError(int responseCode, String message, JSONObject errorResponse)
            {
                callback.onChatError(responseCode, message);
            }

            @Override
            public void onFailure(IOException exception)
            {
                callback.onConnectionError(-100, String.valueOf(exception.getMessage()));
            }
        });
    }

    /**
     * Ends a chat that no operator has answered; the server gives the form to leave a message, if
     * any.
     */
    public void markUnavailable(final SelectedDuration reason, final ChatStatusListener callback)
    {
        Map<String, Object> params = request();
        params.put("Reason", reason.name());
        // The same "finishChat" post as endChat, flagged as unavailable, with the
        // SelectedDuration's name sent as the reason.
        params.put("Unavailable", true);
        connector.post("finishChat", params, new ResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                // Recorded as ended by the visitor whatever the reason; no post-chat form is kept,
                // and chat listeners are not notified, only this callback.
                markEnded(EndedReason.Visitor, null);
                JSONObject form = response.optJSONObject("UnavailableForm");
                callback.onChatUnavailable(reason, form == null ? null : new DefaultForm(form), ChatConfig.this);
            }

            @Override
            public void onError(int responseCode, String message, JSONObject errorResponse)
            {
                callback.onUnavailableError(reason, responseCode, message);
            }

            @Override
            public void onFailure(IOException exception)
            {
                callback.onUnavailableError(reason, -100, String.valueOf(exception.getMessage()));
            }
        });
    }

    /**
     * Also used for the server's "ended" event; stopping the stream here ends the chat's event
     * feed along with its state.
     */
    private void markEnded(EndedReason reason, JSONObject postChatForm)
    {
        ended = new Date();
        endedReason = reason;
        postChat = postChatForm;
        closeStream();
    }

    private void notifyEnded()
    {
        // A new PostChatForm is built on every notification from the JSON kept by markEnded.
        PostChatForm form = postChat == null ? null : new PostChatForm(connector, this, postChat);
        for (ChatListener listener : chatListeners)
        {
            listener.onChatEnded(this, form);
        }
    }

    /**
     * Changes the chat's language; the server answers with the chat's brandings in it and the
     * form field that goes with it, if any.
     */
    public void changeLanguage(final String language, final LanguageCallbacks callbacks, final FieldCallbacks fieldCallbacks)
    {
        Map<String, Object> params = request();
        params.put("Language", language);
        connector.post("changeLanguage", params, new ResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                // Falls back to the requested language when the reply has no "Language".
                ChatConfig.this.language = response.optString("Language", language);
                JSONObject newBrandings = response.optJSONObject("Brandings");
                if (newBrandings != null)
                {
                    // Replaced only when the reply carries brandings; otherwise the old labels
                    // stay.
                    brandings.clear();
                    brandings.putAll(toMap(newBrandings));
                }
                JSONObject field = response.optJSONObject("LanguageField");
                // fieldCallbacks hears first, with null when the reply has no language field, then
                // callbacks gets the language now in effect.
                fieldCallbacks.onField(field == null ? null : new FormField(field));
                callbacks.onNotFound(ChatConfig.this.language);
            }

            @Override
            public void onError(int responseCode, String message, JSONObject errorResponse)
            {
                callbacks.onError(message);
            }

            @Override
            public void onFailure(IOException exception)
            {
                callbacks.onError(exception.getMessage());
            }
        });
    }

    public void addChatListener(ChatListener listener) { chatListeners.add(listener); }

    public void removeChatListener(ChatListener listener) { chatListeners.remove(listener); }

    public void addTypingListener(ChatUpdateListener listener) { typingListeners.add(listener); }

    public void removeTypingListener(ChatUpdateListener listener) { typingListeners.remove(listener); }

    public void addMessageListener(ChatMessageListener listener) { messageListeners.add(listener); }

    public void removeMessageListener(ChatMessageListener listener) { messageListeners.remove(listener); }

    public void addQueueListener(ChatQueueListener listener) { queueListeners.add(listener); }

    public void removeQueueListener(ChatQueueListener listener) { queueListeners.remove(listener); }

    public SessionInfo getConnector() { return connector; }

    public long getChatId() { return chatId; }

    public long getClientId() { return clientId; }

    public long getVisitorId() { return visitorId; }

    public long getQueueId() { return queueId; }

    public long getAccountId() { return connector.getTimestamp(); }

    /**
     * @return the set of upload servers of the chat's account
     */
    public String getServerSet() { return serverSet; }

    /**
     * @return the seconds the visitor waits for an operator to answer (0: no limit)
     */
    public int getAnswerTimeout() { return answerTimeout; }

    /**
     * @return the seconds a lost stream connection may take to come back
     */
    public int getTimeoutSeconds() { return timeoutSeconds; }

    public String getLanguage() { return language; }

    public Map<String, String> getBrandings() { return brandings; }

    /**
     * @return the brandings (labels) and the chat window settings (defaults)
     */
    public LabelMaps getLabelMaps() { return labelMaps; }

    public Date getStarted() { return started; }

    public Date getAnswered() { return answered; }

    public Date getEnded() { return ended; }

    public boolean isEnded() { return ended != null; }

    /**
     * True from a successful start until the end; a chat that was created but not started is not
     * active.
     */
    public boolean isActive() { return started != null && ended == null; }

    public EndedReason getEndedReason() { return endedReason; }

    public boolean isConnectionLost() { return connectionLost; }

    /**
     * @return the people of the chat by id, as their last typing event gave them
     */
    public Map<Long, TyperInfo> getTypers() { return typers; }

    // the chat's stream

    @Override
    public void onMessageReceived(long time, JSONObject message)
    {
        // Built once and shared by all listeners; system messages reach listeners only as their
        // text, all others as the whole message.
        ChatMessage chatMessage = new ChatMessage(message);
        for (ChatMessageListener listener : messageListeners)
        {
            if (chatMessage.getSenderType() == SenderType.System)
            {
                listener.onSystemMessage(chatMessage.getText());
            }
            else
            {
                listener.onMessageAdded(chatMessage);
            }
        }
    }

    @Override
    public void onTypingReceived(long time, JSONObject typingStatus)
    {
        TyperInfo typer = new TyperInfo(typingStatus);
        // put replaces the person's previous entry; this class never removes entries, so a person
        // who stopped typing stays in the map with typing false.
        typers.put(typer.getId(), typer);
        for (ChatUpdateListener listener : typingListeners)
        {
            listener.onTyperChanged(typer);
        }
    }

    /**
     * The chat's other events: "answered" by an operator, a new "queue" position, or "ended" by
     * the server (with the post-chat form, if any).
     */
    @Override
    public void onEventReceived(long time, JSONObject event)
    {
        // Event types other than these three are ignored.
        switch (event.optString("Type"))
        {
            case "answered":
                // Uses the time passed in with the event, not the moment this handler runs.
                answered = new Date(time);
                for (ChatListener listener : chatListeners)
                {
                    listener.onChatUpdated(this);
                }
                break;
            case "queue":
                for (ChatQueueListener listener : queueListeners)
                {
                    // A missing "InQueue" counts as still queued; a missing "Position" reads as 0.
                    listener.onQueuePositionChanged(event.optInt("Position"), event.optBoolean("InQueue", true));
                }
                break;
            case "ended":
                // Unlike endChat, this only calls onChatUpdated and builds no PostChatForm; the
                // form JSON is stored, so a later endChat call reports it through onChatEnded.
                markEnded(EndedReason.of(event.optString("EndedReason")), event.optJSONObject("PostChat"));
                for (ChatListener listener : chatListeners)
                {
                    listener.onChatUpdated(this);
                }
                break;
        }
    }

    @Override
    public void onConnectionOpened(ChatConnection connection)
    {
        connectionLost = false;
    }

    @Override
    public void onConnectionFailed(int code, String cause, boolean willReplay, ChatConnection server)
    {
        // The stream feeds the same flag as ping, so either a failed ping or a failed stream marks
        // the chat as lost.
        connectionLost = true;
    }

    @Override
    public void onConnectionError(Exception e, ChatConnection server)
    {
        connectionLost = true;
    }

    /**
     * These stream callbacks are left empty; the chat keeps no state for them.
     */
    @Override
    public void onSessionStarted(String chatUrl, ChatConnection server) {}

    @Override
    public void onSessionEnded(ChatConnection connection) {}

    @Override
    public void onConnectionClosed(ChatConnection connection) {}

    @Override
    public void onReconnecting(ChatConnection server) {}

    @Override
    public void onResponseReceived(long time, JSONObject responseObject) {}

    @Override
    public void onDisconnected() {}

    @Override
    public void onStatusChanged(String status) {}

    @Override
    public void onChatRequest(JSONObject request) {}

    @Override
    public void onChatTransferred(JSONObject transfer) {}
}
