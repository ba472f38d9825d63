/*
 * Pairs a FileUploadInfo with the event name given to NotificationEvent.
 */
package com.welrolix.convesationui.structure

import app.chat.action.FileUploadInfo
import com.welrolix.sdkcore.utils.NotificationEvent

open class UploadAttachment(name: String, val uploadInfo: FileUploadInfo): NotificationEvent(name)
