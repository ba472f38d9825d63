/*
 * Uploader contract: startUpload reports Int progress and a final UploadResult2 through optional
 * callbacks, and stop ends the upload.
 */
package app.chat.action

interface FileUploader {
    val progress:Int
    fun startUpload(uploadInfo: FileUploadInfo, sessionData: SessionData?, progress: ((Int) -> Unit)?, completion: ((UploadResult2) -> Unit)?)
    fun stop()
}
