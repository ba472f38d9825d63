/*
 * A statement that holds mutable upload info for UploadElement and passes an empty string plus the
 * given scope to SourcedStatement.
 */
package com.welrolix.convesationui.views.chatelement

import app.chat.action.FileUploadInfo
import com.welrolix.nanoengine.model.conversation.statement.SourcedStatement
import com.welrolix.sdkcore.model.NotificationScope

class UploadStatement(var uploadInfo: FileUploadInfo, scope: NotificationScope) : SourcedStatement("", scope)
