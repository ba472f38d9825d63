package app.chat.action

interface FileUploader {
    val progress:Int
    /**
     * Results arrive only through onComplete; startUpload itself returns nothing.
     */
    fun startUpload(uploadInfo: FileUploadInfo, sessionData: SessionData, onProgressUpdate:(progress:Int) -> Unit, onComplete:(uploadResult: UploadResult2) -> Unit)
    fun stop()
}
