package app.chat.action

import com.welrolix.sdkcore.utils.d
import com.welrolix.sdkcore.utils.h_2

open class UploadResult2(uploadInfo: FileUploadInfo, error: h_2?) : d<FileUploadInfo>(uploadInfo, error) {

    /**
     * The info part comes from FileUploadInfo's own toString output.
     */
    override fun toString(): String {
        return "uploadInfo:${data}, error:${error}"
    }
}
