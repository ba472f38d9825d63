package app.chat

import com.welrolix.sdkcore.utils.asByteArray
import com.welrolix.sdkcore.utils.network.b

object UploadRequestFactory {

    @Synchronized
    private fun buildUploadUrl(accountId: String, serverSet: String?) =
            "/upload$serverSet.belnetra.com/account-id/$accountId/v1/files"

    @Synchronized
    fun createUploadRequest(params: Map<String, String>): b {

        val url = "https:/" + buildUploadUrl(params["accountId"] ?: "",
                params["serverSet"] ?: "")

        val request = b(null, url)

        val jsonBody = mapOf(
                "chatId" to params["chatId"],
                "clientId" to params["clientId"],
                "personId" to params["visitorId"],
                "personType" to "VISITOR",
                "fileName" to params["fileName"],
                "fileSize" to params["fileSize"],
                "fileType" to params["fileType"])

        request.body = jsonBody.asByteArray()
        request.method = "POST"
        request.headers = mapOf("Accept" to "application/json",
                "Content-type" to "application/json")

        return request
    }

    @Synchronized
    fun createUpdateRequest(accountId: String, token: String, serverSet: String?): b {

        // This is the upload URL with the token appended as the last path segment.
        val url = "https:/" + buildUploadUrl(accountId, serverSet) + "/$token"

        val request = b(url = url)

        request.method = "PUT"

        return request
    }

}
