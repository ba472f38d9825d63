package app.chat.connection;

import org.json.JSONObject;

/**
 * The ChatListener is the callback interface for responses from the server and connection state changes, 
 * such as connect, disconnect, and typing events, among others.
 */
public interface ChatListener {
	/**
	 * Called when the server starts a session.  
	 * @param chatUrl the URL of the chat session
	 * @param server the ChatConnection used for the open request
	 */
	void onSessionStarted(String chatUrl, ChatConnection server);


	/**
	 * Called when a chat session ends.
	 * 
	 * @param connection the ChatConnection used for this session
	 */
	void onSessionEnded(ChatConnection connection);
	
	/**
	 * Called when the connection is closed.
	 *  
	 * @param connection the ChatConnection used for this session
	 */
	void onConnectionClosed(ChatConnection connection);
	
	/**
	 * Called when the server connection is opened
	 * 
	 * @param connection the ChatConnection used for this session
	 */
	void onConnectionOpened(ChatConnection connection);

	/**
	 * Called when a chat message is received.
 	 *  
	 * @param time the time of the message
	 * @param message the chat message received
	 */
	void onMessageReceived(long time, JSONObject message);
	
	/**
	 * Callback interface method for an error via the server connection.
	 * 
	 * @param e the Exception that was thrown
	 * @param server the ChatConnection associated with the error
	 */
	void onConnectionError(Exception e, ChatConnection server);
	
	/**
	 * Called when the client has lost its connection with the server and is reconnecting.
	 * 
	 * @param server the ChatConnection associated with the error
	 */
	void onReconnecting(ChatConnection server);
	
	/**
	 * Called when an event message is received from the server.
	 * 
	 * @param time the time of the event
	 * @param eventObject the event data
	 */
	void onEventReceived(long time, JSONObject eventObject);
	
	/**
	 * Called when a response is received from the server.
	 * 
	 * @param time the time of the response
	 * @param responseObject the {@link JSONObject} containing the response data.
	 */
	void onResponseReceived(long time, JSONObject responseObject);
	
	/**
	 * Called when the chat connection has been disconnected.
	 */
	void onDisconnected();
	
	/**
	 * This event is fired when the visitor chat status changes 
	 * @param status the new status
	 */
	void onStatusChanged(String status);
	
	/**
	 * This event is fired when a chat request is received.
	 * @param request the chat request object
	 */
    void onChatRequest(JSONObject request);
    
    /**
     * This event is fired when a visitor is transferred.
     * @param transfer information about the chat transfer
     */
    void onChatTransferred(JSONObject transfer);

    /**
     * This event is fired when the typing status changes.
     * @param time the time the typing status changed
     * @param typingStatus the typing status data
     */
    void onTypingReceived(long time, JSONObject typingStatus);
    
	/**
	 * The ChatConnection that this listener is registered with has failed.
	 * @param code the chat error code
	 * @param cause the error message for the failure, if available
	 * @param willReplay whether the chat may attempt to reconnect 
	 * @param server the ChatConnection
	 */
	void onConnectionFailed(int code, String cause, boolean willReplay, ChatConnection server);
}
