/*
 * Attachment event named upload_progress that carries file upload info and a progress value.
 */
package com.welrolix.convesationui.structure

import app.chat.action.FileUploadInfo

class UploadProgressEvent(uploadInfo : FileUploadInfo, val progress: Int)
    : UploadAttachment("upload_progress", uploadInfo)
