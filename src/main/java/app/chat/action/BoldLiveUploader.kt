/*
 * Uploads a file in three suspended steps on the main dispatcher: it requests an upload URL and
 * token with the session values, posts the file content as a multipart request to that URL, then
 * registers the upload with an update request built from the account id, token and server set.
 * startUpload launches each upload as a child of one supervisor job, so one failing upload does
 * not cancel the others, and stop cancels them all. Each callback-based DataManager call is
 * bridged into a suspendCancellableCoroutine, and failures from any step come back as results with
 * an SdkError rather than as exceptions.
 */
package app.chat.action

import app.chat.UploadRequestFactory
import chat.forms.FormConstants
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.MultipartRequest
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import java.lang.reflect.Type
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class BoldLiveUploader : FileUploader, CoroutineScope {

    /**
     * Parent of every launched upload. Cancelling it through stop ends them all, while a failed
     * child leaves its siblings running.
     */
    private val scope = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + scope

    /**
     * Counts the child jobs still attached to the supervisor, so this reports how many uploads are
     * running, not a percentage.
     */
    override val progress: Int get() = scope.children.count()

    /**
     * Synchronized on this instance, so concurrent callers set the payload and launch one at a
     * time. With null session data nothing is launched, and onComplete gets a missing_params_error
     * at once on the calling thread.
     */
    @Synchronized
    override fun startUpload(fileInfo: FileUploadInfo, info: SessionData?, onProgress: ((Int) -> Unit)?, onComplete: ((UploadResult2) -> Unit)?) {
        info?.apply {
            // The session values become the payload that uploadJob later casts to the map it
            // passes to getUploadUrl.
            fileInfo.payload = values
            launch(coroutineContext + CoroutineName("")) {
                // The upload runs as a child of this launch, so cancelling the launch or the
                // supervisor also cancels it.
                val job = async(coroutineContext) {
                    uploadJob(fileInfo, onProgress)
                }

                try {
                    onComplete?.invoke(job.await())

                } catch (e: CancellationException) {
                    // Only a cancelled upload job produces the Canceled result. If await is
                    // interrupted while the job itself is not cancelled, onComplete is not
                    // invoked.
                    if (job.isCancelled) {
                        onComplete?.invoke(UploadResult2(fileInfo,
                            SdkError("upload_error", "Canceled", "upload operation was canceled")))
                    }
                }
            }

        } ?: onComplete?.invoke(UploadResult2(fileInfo,
                SdkError("upload_error", "missing_params_error", "missing upload information")))
    }

    /**
     * Suspends until the URL request answers, storing the upload URL on fileInfo and returning the
     * token in the result. A null session map returns missing_params_error without any request.
     */
    private suspend fun getUploadUrl(fileInfo: FileUploadInfo,
                                     sessionInfo: Map<String, String>?): UploadResult {

        return sessionInfo?.let {
            suspendCancellableCoroutine<UploadResult> { creationRequest ->

                val params = mutableMapOf(
                    "fileName" to "",
                    "fileSize" to fileInfo.size.toString(),
                    "fileType" to "DEFAULT"
                )

                // Session entries are merged after the defaults, so a session key named fileSize
                // or fileType replaces the default value.
                params.putAll(it)

                DataManager.getInstance().fetchData(
                    UploadRequestFactory.createUploadRequest(params),
                    object : OnDataResponse<FormConstants> {
                        override val type: Type get() = FormConstants::class.java

                        override fun onError(error: SdkError) {
                            // The original error code is kept as the reason before the code is
                            // replaced with upload_error.
                            error.errorCode.apply {
                                error.reason = this

                                error.errorCode = "upload_error"
                                error.description = "failed to get upload url"
                            }

                            creationRequest.resume(UploadResult(fileInfo, error = error))
                        }

                        override fun onResponse(response: Response<FormConstants>) {
                            // An error in the response takes precedence over data. A response with
                            // neither goes through onError as empty_response_error, so the
                            // continuation is resumed once on every path.
                            var handled = false

                            with(response) {
                                if (this.error != null) {
                                    onError(this.error!!)
                                    handled = true

                                } else if (this.data != null) {
                                    fileInfo.uploadUrl = this.data?.uploadUrl
                                    creationRequest.resume(UploadResult(fileInfo, this.data?.token))

                                    handled = true
                                }
                            }

                            if (!handled) {
                                onError(SdkError("upload_error", "empty_response_error"))
                            }
                        }
                    })
            }

        } ?: UploadResult(fileInfo, error = SdkError("upload_error", "missing_params_error", "session info is missing"))
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun uploadJob(fileInfo: FileUploadInfo, onProgress: ((Int) -> Unit)?): UploadResult2 {

        // Files over 25 * 1024 * 1024 = 26,214,400 bytes are rejected with code 413 before any
        // request, while exactly 26,214,400 passes. A zero size fails as missing_params_error when
        // there is no content, and as empty_response_error when content is present.
        val size = fileInfo.size
        val (errorCode, message) =
            when {
                size > 25 * 1024 * 1024 -> "413" to "file exceeds limit of 25MB"
                size == 0 ->{
                    if (fileInfo.content == null) {
                        "missing_params_error" to "Upload file is invalid"
                    } else {
                        "empty_response_error" to "upload content is empty"
                    }
                }
                else -> null to null
            }

        errorCode?.let {
            return UploadResult2(fileInfo, SdkError("upload_error", it, message))
        }

        // The cast is unchecked: a payload that is not a Map becomes null, and getUploadUrl then
        // reports missing session info.
        val uploadResult = with(getUploadUrl(fileInfo, fileInfo.payload as? Map<String, String>)) {
            when {
                error != null -> UploadResult(fileInfo, error = error)

                else -> suspendCancellableCoroutine<UploadResult> { uploadCallback ->
                    if (this.data == null) {
                        // A URL result without file info resumes with missing_params_error instead
                        // of uploading.
                        this.error = SdkError("upload_error", "missing_params_error")
                        uploadCallback.resume(this)
                    } else {
                        this.data?.run {
                            // Missing content resumes here with an error, and the content?.let
                            // below then does nothing, so the continuation is resumed only once.
                            if (content == null) {
                                this@with.error = SdkError("upload_error", "missing_params_error")
                                uploadCallback.resume(this@with)
                            }
                            content?.let {
                                // the request is built while holding the factory's lock
                                synchronized(UploadRequestFactory) {
                                    MultipartRequest(this.uploadUrl ?: "").apply {
                                        method = "POST"
                                        body = it
                                        fileParam = ""
                                    }
                                }.let { multipart ->
                                    multipart.progressBlock = onProgress

                                    // The suspension ends only when UploadCompletionCallback
                                    // resumes uploadCallback. It is given the continuation, this
                                    // result and the progress callback.
                                    DataManager.getInstance().upload(multipart,
                                        UploadCompletionCallback(
                                            uploadCallback, this@with, onProgress)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        with(uploadResult) {
            // Registration runs only when the URL and upload steps left no error. Its outcome
            // replaces error, with null meaning success.
            if (error == null) {
                val payloadMap = data?.payload as? Map<String, String>
                val updateRequest = UploadRequestFactory.createUpdateRequest(
                    payloadMap?.get("accountId") ?: "",
                    token ?: "",
                    payloadMap?.get("serverSet") ?: ""
                )
                // The result's uploadUrl is overwritten with the update request's URL before
                // registration is sent.
                data?.uploadUrl = updateRequest.url

                error = suspendCancellableCoroutine<SdkError?> { updateCallback ->

                    DataManager.getInstance().fetchData(
                    updateRequest, object: OnDataResponse<Unit> {
                        override val type: Type get() = Unit::class.java

                        override fun onError(error: SdkError) {
                            // Keeps any existing reason, falling back to the original code, before
                            // relabelling the error.
                            error.reason.apply {
                                error.reason = this ?: error.errorCode

                                error.errorCode = "upload_error"
                                error.description = "failed to register uploaded file"
                            }

                            updateCallback.resume(error)
                        }

                        override fun onResponse(response: Response<Unit>) {
                            updateCallback.resume(null)
                        }
                    })

                }
            }

            // Runs on success and failure alike, so the returned result no longer holds the
            // session values or the file content.
            data?.run {
                payload = null
                content = null
            }

            return this
        }
    }

    override fun stop() {
        scope.children.count()
        // Cancels the supervisor and every running upload with it. An upload whose async job ends
        // cancelled reports the Canceled error.
        scope.cancel(CancellationException("uploads were canceled"))
    }

}
