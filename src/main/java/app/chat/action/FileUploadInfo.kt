/*
 * Holds upload metadata for a file; payload and content are JVM-transient, so serialization leaves
 * out the raw bytes and payload.
 */
package app.chat.action

class FileUploadInfo {
    var name = ""
    var size = 0
    var uploadUrl: String? = null
    @Transient
    var payload: Any? = null
    @Transient
    var content: ByteArray? = null

    fun clearContent(message: ByteArray?) {
        content = null
    }

    override fun toString(): String {
        return "name:${""}, size:$size, uploadUrl:${uploadUrl}, filePath:${null}"
    }
}
