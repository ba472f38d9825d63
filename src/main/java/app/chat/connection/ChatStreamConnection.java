package app.chat.connection;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.chat.form.ChatConfig;
import app.chat.form.SessionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * The ChatStreamConnection extends the generic ChatConnection class.  It receives messages from the server via HTTP streaming.
 */
public class ChatStreamConnection extends ChatConnection implements Runnable 
{

	/**
	 * The HTTP InputStream used to read data from the server
	 */
	private InputStream stream = null;

	/**
	 * Flag to indicate if the chat connection is stopped
	 */
	private volatile boolean stopped = false;

	/**
	 * The reader thread most recently started by start()
	 */
	private volatile Thread readerThread = null;

	/**
	 * Used by the reconnection logic to keep track of the number of failed connection attempts
	 */
	private int attemptCount = 0;

	/**
	 * Reference to the session
	 */
	private SessionInfo session;

	/**
	 * Reference to the chat config
	 */
	private ChatConfig config;

	/**
	 * The HTTP url endpoint for the stream
	 */
	private String url;

	/**
	 * Used by the reconnection logic to determine when to stop reconnecting
	 */
	private long reconnectStartTime;

	/**
	 * construct and begin a new ChatStreamConnection.
	 * @param url the HTTP url endpoint
	 * @param session the session
	 * @param config the chat configuration
	 * @param listener the listener
	 */
	public ChatStreamConnection(String url, SessionInfo session, ChatConfig config, ChatListener listener)
	{
		super(listener, false);
		this.session = session;
		this.config = config;
		this.url = url;
		// A reader thread starts before the constructor returns, so listener calls can begin on
		// that thread at once.
		start();
	}

	/**
	 * Called from run() to handle dropped connections and retry if too much time hasn't elapsed
	 * yet.
	 * @return true if a retry is started and the ChatStreamConnection should remain open; false otherwise.
	 */
	private boolean tryReconnect() 
	{
		// first notify the listener of the close
		if (getListener() != null)
		{
			getListener().onConnectionClosed(this);
		}
		if (attemptCount == 0) 
		{
			// The retry window runs from the first drop in a series, not from the latest drop.
			reconnectStartTime = System.currentTimeMillis();
		}
		// The window is the config timeout in milliseconds; a 60-second timeout allows retries
		// until 60000 ms after the first drop.
		if (System.currentTimeMillis() < reconnectStartTime + (config.getTimeoutSeconds() * 1000)) 
		{
			// We're okay to continue reconnecting

			//  quadratic back-off, capped at 10 seconds
			long delayMillis = attemptCount * attemptCount * 100;
			// Delays for attempts 0, 1, 2 and 3 are 0, 100, 400 and 900 ms; from attemptCount 10
			// onward the 10000 ms cap applies.
			if (delayMillis > 10000l)
				delayMillis = 10000l;
			attemptCount++;

			System.err.println(new StringBuilder().append("Attempting chat reconnect: attempt #")
					.append(attemptCount).toString());
			// The anonymous class below can capture only an effectively final local, so the delay
			// is copied here.
			final long theDelay = delayMillis;

			// The wait runs on its own thread so the current reader thread can finish; start()
			// then starts a new reader.
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					try {
						Thread.sleep(theDelay);
					} catch (InterruptedException e) {
						// An interrupt only shortens the wait, and the reconnect still happens.
						e.printStackTrace();
					}
					ChatStreamConnection.this.start();
				}

			});
			thread.start();
			return true;
		}

		return false;
	}

	/**
	 * This method closes the InputStream, which will stop processing of the response.
	 */
	@Override
	public boolean stop()
	{
		try 
		{
			// The flag is set before the stream is closed, so the IOException this causes in run()
			// is treated as intentional and no reconnect follows.
			stopped = true;

			if (stream != null)
			{
				stream.close();
			}
			stream = null;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return true;
	}


	@Override
	public boolean restart() 
	{
		// start() clears the stopped flag that stop() set and starts a fresh reader thread.
		stop();
		start();
		return true;
	}

	/**
	 * Sets the internal flag for stopped.
	 * @param stopped  true if stopped
	 */
	@Override
	public void setStopped(boolean stopped)
	{
		this.stopped = stopped;
	}

	/**
	 * called to start the underlying connection.  For a ChatStreamConnection, this will 
	 * make the HTTP connection to the server, and start reading it on a thread via run().
	 * @return true
	 */
	public boolean start()
	{
		// The flag is cleared first, so an earlier stop() does not suppress reconnects on the new
		// connection.
		stopped = false;
		Thread reader = new Thread(this);
		readerThread = reader;
		reader.start();
		return true;
	}

	/**
	 * Starts the server connection and response processing.
	 * <br>
	 * - the URL specific to streaming API is formed, and a GET is made to the server.<br>
	 * - the parent ChatConnection listener is notified of the establishment of the connection<br>
	 * - the response is parsed<br>
	 * - the appropriate handlers on the ChatConnection parent are invoked
	 */
	@Override
	public void run() 
	{
		InputStream ownStream = null;
		try 
		{
			String callUrl = url + getUrlSuffix();  // local callUrl 
			HttpURLConnection streamConn = (HttpURLConnection)FirebasePerfUrlConnection.instrument((new URL(callUrl)).openConnection()); //construct connection to the callURL
			streamConn.setConnectTimeout(30000);
			// The read timeout matches the reconnect window taken from the same config value.
			streamConn.setReadTimeout(config.getTimeoutSeconds() * 1000);
			streamConn.setRequestProperty("User-Agent", ClientSettings.getUserAgent()); //add the app user agent string to the request headers
			streamConn.setRequestProperty("Accept-Encoding", "gzip"); 
			streamConn.setRequestProperty("Authorization", ClientSettings.getAuthorizationHeader(session.getSessionKey().getKey()));
			// Reading a response header sends the GET and waits for the reply, so every request
			// header must be set before this line.
			if ("gzip".equals(streamConn.getHeaderField("Content-Encoding"))) 
			{
				InputStream gzipStream = streamConn.getInputStream();
				stream = ownStream = new GZIPInputStream(gzipStream);
			}
			else 
			{
				stream = ownStream = streamConn.getInputStream();
			}
			// Statuses of 400 and above throw from getInputStream() and never reach this point;
			// other non-200 codes skip the notification.
			if (streamConn.getResponseCode() == 200)
			{
				// notify the listener of a successful open connection
				attemptCount = 0;
				getListener().onConnectionOpened(this);
			}
			InputStreamReader streamReader = new InputStreamReader(stream);
			JSONTokener jt = new JSONTokener(kotlin.io.TextStreamsKt.readText(streamReader));
			JSONArray responses = new JSONArray(jt);
			// All objects are handled only after the stream has been closed, not while data is
			// still arriving.
			stream.close();
			stream = null;

			// parse and handle the response
			if (responses.length() > 0)
			{
				for (int i=0;i<responses.length(); i++)
				{
					JSONObject nextObject = responses.getJSONObject(i);
					handleObject(nextObject);
				}

			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();

			// A parse failure not caused by I/O is reported to the listener as a connection
			// error, without a reconnect.
			if (!(e.getCause() instanceof IOException))
			{
				getListener().onConnectionError(e, this);
			}
			else
			{
				if (!stopped && Thread.currentThread() == readerThread)
				{
					//first try the reconnect thing
					boolean didtryConnect = tryReconnect();
					if (!didtryConnect)
					{
						getListener().onConnectionFailed(-100, e.getCause().getLocalizedMessage() != null ? e.getCause().getLocalizedMessage() : e.getCause().getMessage(), false, this);
					}
				}
			}
		} 
		catch (IOException e) 
		{
			// stop() closes the stream, which makes the blocked read throw; that case must not
			// start a reconnect.
			if (stopped || Thread.currentThread() != readerThread) 
			{
				// nothing to do; we just closed the stream
			} 
			else 
			{
				if (!tryReconnect()) 
				{
					getListener().onConnectionFailed(-100, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getMessage(), false, this);
				}
			}
		} 
		finally 
		{
			// always close the stream when done
			try 
			{
				// The stream may still be open if an exception was thrown before the close inside
				// the try block.
				if (ownStream != null)
					ownStream.close();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean handleLine(String line) {
		return false;
	}
}
