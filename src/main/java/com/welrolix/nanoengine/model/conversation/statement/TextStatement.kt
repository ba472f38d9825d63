/*
 * A SourcedStatement built from text, timestamp and scope, with source left null.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.sdkcore.model.NotificationScope

internal class TextStatement(text:String, timestamp: Long, scope: NotificationScope = NotificationScope.UnknownScope)
    :SourcedStatement(text,timestamp,scope){
}
