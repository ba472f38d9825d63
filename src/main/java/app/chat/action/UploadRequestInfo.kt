/*
 * Declares the upload URL, MIME type and name an upload request exposes.
 */
package app.chat.action

interface UploadRequestInfo {
    val uploadUrl: String
    val mimeType : String
    val name : String
}
