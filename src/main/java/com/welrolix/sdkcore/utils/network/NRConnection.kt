package com.welrolix.sdkcore.utils.network

import android.graphics.Bitmap
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.data.BitmapDecoder
import com.welrolix.sdkcore.utils.data.SampledBitmapDecoder
import com.welrolix.sdkcore.utils.ifNotNull
import java.security.AccessControlException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NRConnection {

    /**
     * The pool is sized at twice the available processor count, so a device reporting 4 cores gets
     * 8 scheduled threads.
     */
    internal val executor: ScheduledExecutorService =
            Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2)

    /**
     * This is true only when an error is present and its reason is exactly "Empty response". A
     * null error gives false.
     */
    private fun checkIsEmptyValidResponse(error: SdkError?): Boolean {
        error?.let {
            return error.reason == "Empty response"
        }
        return false
    }

    /**
     * Turns the raw byte body of one request into the caller's expected type. Every success or
     * error callback is delivered on the main dispatcher.
     */
    private class HandleResponse<T> constructor(val request: HttpRequest, private val dataResponse: OnDataResponse<T>) {

        /**
         * Kept as a var so the decoder can be replaced before onResponse runs.
         */
        var bitmapDecoder: BitmapDecoder = SampledBitmapDecoder()

        /**
         * Only the names "Unit" and "Void" count as a successful empty reply, which gets a
         * Response without data. Any other name, including null, is reported as an
         * empty_response_error.
         */
        private suspend fun emptyResponse(dataType: String? = "", msg: String? = null) {

            if (dataType.equals("Unit") || dataType.equals("Void")) {
                withContext(Dispatchers.Main) {
                    dataResponse.onResponse(Response(request))
                }
            } else {
                handleResponseWithError(
                        SdkError(
                                "empty_response_error",
                                "got $dataType empty content",
                                request
                        )
                )
            }
        }

        /**
         * An OutOfMemoryError during decoding is reported straight away as an empty Bitmap error.
         * Any other exception is printed and then treated like a null bitmap.
         */
        private suspend fun handleBitmapResponse(data: ByteArray) {

            var bitmap: Bitmap?
            try {

                bitmap = bitmapDecoder.decode(data)

            } catch (e: OutOfMemoryError) {
                bitmap = null
                emptyResponse(
                    "Bitmap",
                    "OutOfMemoryError: failed to decode image"
                )
                return

            } catch (e: Exception) {
                e.printStackTrace()
                bitmap = null
            }

            // apply returns the bitmap itself, so the elvis branch runs only when decoding
            // produced null.
            bitmap?.apply {

                withContext(Dispatchers.Main) {
                    dataResponse.onResponse(Response(request, this@apply as T))
                }
            }
            ?: emptyResponse(
                "Bitmap",
                "failed to decode image"
            )
        }

        /**
         * Before delivery, the error is tagged through formatError with the request's id.
         */
        private suspend fun handleResponseWithError(error: SdkError) {
           withContext(Dispatchers.Main) {
               dataResponse.onError(formatError(error, request))
           }
        }

        /**
         * The checks run in a fixed order: a transport error, then missing data, then the String,
         * Bitmap and Boolean types, and finally JSON parsing with Gson.
         */
        suspend fun onResponse(response: Response<out ByteArray>) {

            response.error?.let {
                handleResponseWithError(it)
                return
            }

            val data = response.data
            val responseType = dataResponse.type
            // When the expected type is not a plain Class, such as a parameterized type,
            // simpleName is null. Such types skip the special cases below and go straight to Gson.
            val simpleName = (responseType as? Class<*>)?.simpleName

            if (data == null) {
                emptyResponse(simpleName)
                return
            }

            // An empty String or Bitmap body leaves handled false, so it ends up in emptyResponse
            // below. A Boolean result is true for any non-null body, even an empty one.
            val handled = when (simpleName) {
                "String" -> if (data.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        dataResponse.onResponse(Response(request, String(data) as T))
                    }
                    true
                } else false
                "Bitmap" -> if (data.isNotEmpty()) {
                    handleBitmapResponse(data)
                    true
                } else false
                "boolean", "Boolean" -> {
                    withContext(Dispatchers.Main) {
                        dataResponse.onResponse(Response(request, true as T))
                    }
                    true
                }
                else -> false
            }

            if (handled) return

            if (data.isNotEmpty()) {

                try {
                    val gsonBuilder = GsonBuilder()
                    // A custom adapter from dataResponse is registered for exactly the expected
                    // response type.
                    dataResponse.typeAdapter.ifNotNull {
                        gsonBuilder.registerTypeAdapter(responseType, dataResponse.typeAdapter)
                    }

                    gsonBuilder.create().run {

                        val convertedResponse =
                                fromJson<T?>(String(data), responseType)

                        withContext(Dispatchers.Main) {
                            dataResponse.onResponse(Response(request, convertedResponse))
                        }
                    }
                    // A null result from the try block means success, so the following let call
                    // sends no error.
                    null

                } catch (e: JsonSyntaxException) {
                    // the body may hold an error object instead of the expected type
                    try {
                        // If parsing the body as an SdkError also fails, the original syntax
                        // exception is wrapped as a general_error.
                        Gson().fromJson(String(data), SdkError::class.java)
                    } catch (ignored: Exception) {
                        SdkError(
                                "general_error",
                                e.message,
                                e
                        )
                    }

                } catch (e: AccessControlException) {
                    SdkError(
                            "access_control_error",
                            e.message)

                }?.let {
                    handleResponseWithError(it)
                }

            } else {
                emptyResponse(simpleName)
            }
        }
    }

    /**
     * Copies the request's id into the error's data through SdkError.data.
     */
    private fun formatError(sdkError: SdkError, request: HttpRequest): SdkError =
            sdkError.data(request.requestId)

    /**
     * The request runs and its response is handled on the IO dispatcher. The returned Job lets the
     * caller cancel the work.
     */
    @JvmStatic
    suspend fun <T> CoroutineScope.connect(request: HttpRequest, dataResponse: OnDataResponse<T>): Job =
        launch(Dispatchers.IO) {

            val response = request.connect()

            val handler = HandleResponse(request, dataResponse)
            handler.onResponse(response)
        }

}
