/*
 * Fetches and uploads data over NRConnection for the whole SDK through one shared instance, and
 * keeps results in a size-capped LRU cache keyed by request id. fetchData either answers from the
 * cache on the main thread or adds the caller to a per-request callback list. Only the first
 * caller in that list opens a connection, and it is wrapped in CacheableDataResponse. That wrapper
 * stores the result or error in the cache, then sends it to every waiting callback on Main and
 * empties the list. All coroutines are children of a single Job, which clear and destruct cancel.
 */
package com.welrolix.sdkcore.utils.data

import android.graphics.Bitmap
import android.util.LruCache
import com.welrolix.sdkcore.utils.SdkError
import com.welrolix.sdkcore.utils.toNRError
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.MultipartRequest
import com.welrolix.sdkcore.utils.network.NRConnection
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class DataManager private constructor(): CoroutineScope {

    /**
     * Starts at 0, so the first cache access always runs a cleanup.
     */
    private var lastCleanupTime : Long = 0
    /**
     * Parent of every coroutine this scope launches; once cancelled by destruct, later launches do
     * not run.
     */
    private var job = Job()
    /**
     * A Bitmap entry counts as its byte count and any other entry counts as 1, so CacheSize caps
     * the total at 10,485,760.
     */
    private val cachedItems = object : LruCache<String, CacheEntry>(CacheSize) {
        override fun sizeOf(key: String, value: CacheEntry): Int = (value.data as? Bitmap)?.byteCount ?: 1
    }
    /**
     * Maps a request id to the callbacks waiting for it; a non-empty list means a connection for
     * that id is already in flight.
     */
    internal val callbacks  = ConcurrentHashMap<String, CopyOnWriteArrayList<OnDataResponse<*>>>()

    /**
     * error.data carries the request id. Only the four listed codes are cached, each for
     * TimeTillExpires (120,000 ms), so a retry within two minutes is answered with the same error
     * without a new connection.
     */
    internal fun cacheError(error: SdkError) {
        val dataId = error.data as String?
        if (dataId != null){
            val cachedError = getCached(dataId)
            if (cachedError!=null && !cachedError.isExpired)
            //if item is cached and not expired, return
                return
            val cacheError = when (error.errorCode) {
                "server_error", "empty_response_error", "client_error", "Connection_exception" -> true
                else -> false
            }
            if (cacheError) {
                cache.put(dataId, CacheEntry(dataId, getExpirationTime(), error))
            }
        }
    }

    private val cache: LruCache<String, CacheEntry>
        /**
         * Synchronized so the cleanup check and the lastCleanupTime update happen together; at
         * most once per CacheCleanupPeriod (240,000 ms) clearExpired runs with the current time
         * before the cache is returned.
         */
        @Synchronized get() {
            val now = System.currentTimeMillis()
            if (now - lastCleanupTime > CacheCleanupPeriod) {
                lastCleanupTime = now
                return cachedItems.clearExpired(now)
            } else
                return cachedItems
        }

    /**
     * An expired entry is still returned but is also evicted, so callers must check isExpired
     * themselves, as fetchData does.
     */
    internal fun getCached(requestId: String): CacheEntry? {

        val data : CacheEntry? = cache.get(requestId)
        if (data != null && data.isExpired(System.currentTimeMillis()))
            cache.remove(requestId)
        return data
    }

    private fun getExpirationTime(): Long {
        return System.currentTimeMillis() + TimeTillExpires
    }

    internal inner class CacheableDataResponse<T>(private val callback: OnDataResponse<T>) : OnDataResponse.DefaultDataResponse<T>() {

        override val type: Type
            get() = callback.type

        override fun onError(error: SdkError) {
            // Caching runs in the background on Dispatchers.Default, separate from the main-thread
            // notifications below.
            launch { cacheError(error) }
            val requestId = error.data as String?
            if (requestId == null){
                launch(Dispatchers.Main) {
                    callback.onError(error)
                }
            }
            else
                callbacks[requestId]?.removeAll { callback ->
                    launch(Dispatchers.Main) {
                        callback.onError(error)
                    }; true
                }
        }


        override fun onResponse(response: Response<T>) {
            val data = response.data
            val requestId = response.requestId()
            if (data != null){
                // Successful data is stored with -1 as its expiration value rather than
                // getExpirationTime().
                cache.put(requestId!!, CacheEntry(requestId, -1, data))
            }
            callbacks[requestId]?.removeAll { callback ->
                launch(Dispatchers.Main) {
                (callback as OnDataResponse<T>).onResponse(response)
            }; true
            }
        }
    }

    /**
     * fetchData launches its own child coroutine, so the returned Job is the outer launch. An
     * error is passed to onDownload wrapped in a Response, so the lambda handles both outcomes.
     */
    fun downloadImage(request: HttpRequest, onDownload: (Response<Bitmap>) -> Unit): Job {
        return launch {
            fetchData(request, object : OnDataResponse<Bitmap> {
                override val type: Type
                    get() = Bitmap::class.java

                override fun onError(error: SdkError) {
                    onDownload(Response(request, error))
                }

                override fun onResponse(response: Response<Bitmap>) {
                    onDownload(response)
                }
            })
        }
    }

    /**
     * Works like downloadImage, but with Unit data. When onUpload is null, the result is dropped.
     */
    fun upload(request: MultipartRequest, onUpload: ((Response<Unit>) -> Unit)? = null): Job {

        return launch {
            fetchData(request, object : OnDataResponse<Unit> {
                override val type: Type
                    get() = Unit::class.java

                override fun onError(error: SdkError) {
                    onUpload?.invoke(Response(request, error))
                }

                override fun onResponse(response: Response<Unit>) {
                    onUpload?.invoke(response)
                }
            })
        }
    }


    fun <T> fetchData(request: HttpRequest, responseCallback: OnDataResponse<T>): Job {
        return launch {
                if (!request.isCacheable) {
                    with(NRConnection) { connect(request, responseCallback) }
            } else {
                // Cacheable requests are assumed to have a non-null requestId.
                val data = getCached(request.requestId!!)
                if (data == null || data.isExpired) {
                    val requestId = request.requestId!!
                    val callbacksList = callbacks.getOrPut(requestId) { CopyOnWriteArrayList() }
                    // The emptiness check and the add are atomic on the list. So when two callers
                    // race, only one sees it empty and starts the connection, and the other just
                    // waits for the fan-out.
                    val wasEmpty = synchronized(callbacksList) {
                        val empty = callbacksList.isEmpty()
                        callbacksList.add(responseCallback)
                        empty
                    }
                    callbacks[requestId] = callbacksList
                    if (wasEmpty) {
                        with(NRConnection) { connect(request, CacheableDataResponse<T>(responseCallback)) }
                    }
                } else {
                    launch(Dispatchers.Main) {
                        try {
                            val cachedData : Any? = data.data
                            if (cachedData is SdkError){
                                responseCallback.onError(cachedData)
                            } else {
                                val serviceResponse = Response<T>(request, cachedData as? T, null)
                                responseCallback.onResponse(serviceResponse)
                            }

                        } catch (cce : ClassCastException){
                            cce.printStackTrace()
                            responseCallback.onError(cce.toNRError())
                        }
                    }
                }
            }
        }
    }


    //Only cancels the child jobs in the job tree. The coroutine's context is not cancelled.
    fun clear(){
        job.cancelChildren()
        // Dropping the waiting lists means a later response for a queued id notifies no one, and
        // the next fetchData for it opens a fresh connection.
        callbacks.clear()
    }

    //Cancels the Job and its children, so the DataManager coroutine can not work anymore.
    fun destruct(){
        job.cancel()
        callbacks.clear()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job


    companion object {
        private val instance = DataManager()
        /**
         * Byte budget for the LRU cache: 10,485,760.
         */
        const val CacheSize = 10 * 1024 * 1024
        /**
         * 240,000 ms between expired-entry sweeps.
         */
        const val CacheCleanupPeriod = 4 * 60 * 1000

        /**
         * 120,000 ms lifetime for cached errors.
         */
        const val TimeTillExpires = 2 * 60 * 1000

        fun getInstance(): DataManager {
            return instance
        }
    }

    /**
     * Goes through the cache getter, so it may trigger a sweep. It does not check expiry, and it
     * returns null when the entry is missing or is not a Bitmap.
     */
    fun getImageById(imageId: String): Bitmap? {
        val entry = cache.get(imageId)
        return entry?.data as? Bitmap
    }
}
