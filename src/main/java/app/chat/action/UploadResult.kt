/*
 * Extends UploadResult2 with an optional token, which getUploadUrl fills and toString appends.
 */
package app.chat.action

import com.welrolix.sdkcore.utils.SdkError

internal class UploadResult(uploadInfo: FileUploadInfo,
                   val token: String? = null, error: SdkError? = null
) : UploadResult2(uploadInfo, error) {
    override fun toString(): String {
        return "${super.toString()}, token: $token"
    }
}
