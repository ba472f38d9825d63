package app.chat.form

/**
 * Everything a chat request or a change of the chat's state can report.
 */
interface ChatCallbacks : ChatStartListener, ChatStatusListener, ChatErrorListener
