/*
 * Upload outcome as a DataResult that holds the FileUploadInfo and an optional SdkError; toString
 * prints both.
 */
package app.chat.action

import com.welrolix.sdkcore.utils.DataResult
import com.welrolix.sdkcore.utils.SdkError

open class UploadResult2(uploadInfo: FileUploadInfo, error: SdkError?) : DataResult<FileUploadInfo>(uploadInfo, error) {

    override fun toString(): String {
        return "uploadInfo:${data}, error:${error}"
    }
}
