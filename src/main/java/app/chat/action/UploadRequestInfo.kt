package app.chat.action

/**
 * Describes an upload target by its URL, MIME type and name.
 */
internal interface UploadRequestInfo {
    fun getUploadUrl(): String
    fun getMimeType() : String
    fun getName() : String
}
