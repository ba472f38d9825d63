/*
 * Builds HTTP requests for the file upload endpoint: a POST that registers file metadata as JSON,
 * and a PUT to the same base path plus a token. The base comes from the chat.upload.url system
 * property, or by default a host built from serverSet, followed by the account path. All members
 * are synchronized on this object.
 */
package app.chat

import com.welrolix.sdkcore.utils.asByteArray
import com.welrolix.sdkcore.utils.network.HttpRequest

object UploadRequestFactory {

    @Synchronized
    private fun buildUploadUrl(accountId: String, serverSet: String?) =
            System.getProperty("chat.upload.url", "https://upload$serverSet.belnetra.com") + "/account-id/$accountId/v1/files"

    @Synchronized
    fun createUploadRequest(params: Map<String, String>): HttpRequest {

        // A missing accountId gives an empty path segment, as in "/account-id//v1/files".
        val url = buildUploadUrl(params["accountId"] ?: "",
                params["serverSet"] ?: "")

        val request = HttpRequest(null, url)

        // Missing keys go into the body as null values; visitorId is sent as personId, and
        // personType is always VISITOR.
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
        request.headers = mutableMapOf("Accept" to "application/json",
                "Content-type" to "application/json")

        return request
    }

    @Synchronized
    fun createUpdateRequest(accountId: String, token: String, serverSet: String?): HttpRequest {

        // The PUT targets the files path plus "/token"; no body or headers are set here.
        val url = buildUploadUrl(accountId, serverSet) + "/$token"

        val request = HttpRequest(url = url)

        request.method = "PUT"

        return request
    }

}
