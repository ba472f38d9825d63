/*
 * Names the input source values as string constants of a source-retention annotation type.
 */
package com.welrolix.nanoengine.model.conversation.statement;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface InputSource {
    String key = "";
    String autocomplete = "BotAutoComplete";
    String voice = "ConversationVoice";
}
