/*
 * An outgoing element for a file upload, built with type code 9 over an UploadStatement. The
 * upload info lives on the statement. Size and content are derived from that info, and the base
 * model values are used when it is absent.
 */
package com.welrolix.convesationui.views.chatelement

import app.chat.action.FileUploadInfo
import com.welrolix.convesationui.structure.elements.OutgoingElement
import com.welrolix.convesationui.structure.elements.UploadElementModel

/**
 * Upload element model class.
 *
 */
class UploadElement(uploadStatement: UploadStatement) : OutgoingElement(9, uploadStatement), UploadElementModel {

    init {
        status = 1
    }

    var uploadInfo: FileUploadInfo?
        get() = (chatStatement as? UploadStatement)?.uploadInfo
        set(value) {
            // Null assignments are ignored, so existing upload info is never removed.
            value?.also {
                (chatStatement as? UploadStatement)?.uploadInfo = value
            }
        }

    /**
     * The upload's size is used when known; otherwise the UploadElementModel default is returned.
     */
    override val elemSize: Int
        get() = uploadInfo?.size ?: super<UploadElementModel>.elemSize

    /**
     * Content is empty while upload info is present.
     */
    override val elemContent: String
        get() = if (uploadInfo != null) "" else super.elemContent

    override val elemFileType: String?
        get() {
            uploadInfo
            return super<UploadElementModel>.elemFileType
        }
}
