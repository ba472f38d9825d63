/*
 * Completion callback for an upload: records the response error on the shared UploadResult and
 * resumes the suspended coroutine with it.
 */
package app.chat.action

import com.welrolix.sdkcore.utils.network.Response
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class UploadCompletionCallback(private val continuation: CancellableContinuation<UploadResult>,
                                       private val uploadResults: UploadResult,
                                       private val onComplete: ((Int) -> Unit)?): ((Response<Unit>) -> Unit){
    override fun invoke(response: Response<Unit>) {
        // The error is stored before resuming so the resumed coroutine sees it.
        uploadResults.error = response.error
        val message = "${Thread.currentThread().name}: on upload completion, uploadResults: ${uploadResults}"
        continuation.resume(uploadResults)
    }
}
