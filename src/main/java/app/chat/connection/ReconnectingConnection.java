package app.chat.connection;

/**
 * A connection that can open itself again after it was lost (see DelayedReconnect).
 */
interface ReconnectingConnection
{
    void reconnect();
}
