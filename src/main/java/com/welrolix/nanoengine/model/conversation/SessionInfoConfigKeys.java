/*
 * Holds the keys for session configuration values as string constants of a source-retention
 * annotation type. The constants are inlined at compile time. The values are camel-cased and
 * sometimes named differently from their constants.
 */
package com.welrolix.nanoengine.model.conversation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SessionInfoConfigKeys {

    String ApplicationId = "applicationId";
    String ProviderConfig = "providerConfig";
    String WelcomeMessage = "welcomeMessage";
    /**
     * The stored key is "messageAckTimeout", longer than the constant's name.
     */
    String AckTimeout = "messageAckTimeout";
    String IsTextOnly = "isTextOnly";
    String SenderId = "senderId";
    String PreviousSenderId = "previousSenderId";
    String ChatId = "chatId";
    String LastReceivedMessageId = "lastReceivedMessageId";
    String ShouldStartNewChat = "shouldStartNewChat";
    String SkipPrechat = "skipPrechat";
}
