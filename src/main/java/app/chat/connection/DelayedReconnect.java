/*
 * Meant to run on its own thread: it waits a fixed number of milliseconds, then calls reconnect()
 * on the owning connection.
 */
package app.chat.connection;

/**
 * Waits for the given delay, then reconnects the owner.
 */
class DelayedReconnect implements Runnable
{
    final ReconnectingConnection owner;
    final long delayMillis;

    DelayedReconnect(ReconnectingConnection owner, long delayMillis)
    {
        this.owner = owner;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run()
    {
        try
        {
            Thread.sleep(this.delayMillis);
        }
        catch (InterruptedException e)
        {
            // An interrupt only ends the wait early; the reconnect below still runs.
            e.printStackTrace();
        }

        this.owner.reconnect();
    }
}
