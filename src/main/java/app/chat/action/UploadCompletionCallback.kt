package app.chat.action

import com.welrolix.sdkcore.utils.network.g_2
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class UploadCompletionCallback(private val continuation: CancellableContinuation<UploadResult>,
                                       private val uploadResults: UploadResult,
                                       private val onComplete: ((g_2) -> Unit)): ((g_2) -> Unit){
    /**
     * Records the response error in the shared results, then resumes the waiting upload with them.
     */
    override fun invoke(response: g_2) {
        uploadResults.error = response.error
        val message = "${Thread.currentThread().name}: on upload completion, uploadResults: ${uploadResults}"
        // A CancellableContinuation may be resumed only once, so this must run at most once.
        continuation.resume(uploadResults)
    }
}
