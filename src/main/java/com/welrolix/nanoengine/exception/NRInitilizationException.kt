package com.welrolix.nanoengine.exception

/**
 * Thrown when the bot engine is used before a conversation was initialized.
 */
class NRInitilizationException(message: String) : IllegalStateException(message)
