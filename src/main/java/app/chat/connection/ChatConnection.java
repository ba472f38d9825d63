package app.chat.connection;

import org.json.JSONObject;

/**
 * A connection that receives the chat's events from the server and hands each one to its
 * listener. Every event carries an increasing "ID"; the URL suffix asks the server for the events
 * after the last one handled, so a new connection picks up where the last one stopped.
 */
public abstract class ChatConnection implements ReconnectingConnection
{
    private final ChatListener listener;

    private long lastEventId = 0;

    /**
     * @param listener the listener for the events and the connection state
     * @param lineMode true if the events arrive one per line (see handleLine)
     */
    protected ChatConnection(ChatListener listener, boolean lineMode)
    {
        this.listener = listener;
    }

    public ChatListener getListener()
    {
        return this.listener;
    }

    /**
     * Stops receiving events.
     * @return true if the connection was stopped
     */
    public abstract boolean stop();

    /**
     * Stops the connection and opens a new one.
     * @return true if a new connection was started
     */
    public abstract boolean restart();

    public abstract void setStopped(boolean stopped);

    /**
     * Handles one line of a line based connection.
     * @return true if the line was handled
     */
    public abstract boolean handleLine(String line);

    /**
     * Opens a new connection, as asked by a "reconnect" event.
     */
    @Override
    public void reconnect()
    {
        restart();
    }

    /**
     * @return the query that asks the server for the events after the last one handled
     */
    protected String getUrlSuffix()
    {
        return "?LastEventID=" + this.lastEventId;
    }

    /**
     * Passes one event from the server to the listener by its "Type". A "reconnect" event ends the
     * current response: a new connection for the events that follow is opened after its "Delay"
     * (ms), once this response is done with.
     * @param event the event object
     */
    protected void handleObject(JSONObject event)
    {
        this.lastEventId = Math.max(this.lastEventId, event.optLong("ID", this.lastEventId));
        long time = event.optLong("Created", System.currentTimeMillis());

        switch (event.optString("Type"))
        {
            case "message":
                this.listener.onMessageReceived(time, event);
                break;
            case "typing":
                this.listener.onTypingReceived(time, event);
                break;
            case "reconnect":
                new Thread(new DelayedReconnect(this, event.optLong("Delay", 100))).start();
                break;
            default:
                this.listener.onEventReceived(time, event);
                break;
        }
    }
}
