/*
 * Event keyed "upload" carrying the FileUploadInfo and its Int progress, with a fixed label.
 */
package app.chat.action

import com.welrolix.sdkcore.utils.Event

class UploadProgressEvent(val progress: Int, fileUploadInfo: FileUploadInfo): Event("upload", fileUploadInfo) {
    val progressLabel: String
        get() = "progress"
}
