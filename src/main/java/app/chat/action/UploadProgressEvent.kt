package app.chat.action

import com.welrolix.sdkcore.utils.e

/**
 * Type "upload"; the upload info is the event's data.
 */
class UploadProgressEvent(val progress: Int, fileUploadInfo: FileUploadInfo): e("upload", fileUploadInfo) {
    val progressLabel: String
        get() = "progress"
}
