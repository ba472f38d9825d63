/*
 * Maps a throwable from a Retrofit call into a RetrofitException and re-emits it as an Observable
 * error. HTTP failures keep the response, a status message and the request URL. I/O failures are
 * NETWORK and anything else is UNEXPECTED, and both of these keep only the original message. The
 * original throwable is always kept as the cause.
 */
package co.uk.obtelio.exception

import retrofit2.Call
import retrofit2.HttpException
import rx.Observable
import rx.functions.Func1
import java.io.IOException

class ThrowableToRetrofitException(private val factory: RxRetrofitChargeAdapterFactory.ErrorMappingCallAdapter<*>, private val call: Call<*>) : Func1<Throwable, Observable<Nothing>> {

    override fun call(throwable: Throwable): Observable<Nothing> {
        val request = call.request()
        val retrofitException: RetrofitException
        // For a 404 whose message is "Not Found", the exception message is "404 Not Found". A null
        // response gives "null null".
        if (throwable is HttpException) {

            val response = throwable.response()
            retrofitException = RetrofitException(
                    "${response?.code()} ${response?.message()}",
                    request.url.toString(),
                    response,
                    RetrofitException.ErrorKind.HTTP,
                    throwable
            )
        } else if (throwable is IOException) {
            // IOException subclasses land here, so they never count as UNEXPECTED.
            retrofitException = RetrofitException(throwable.message,
                    null,
                    null,
                    RetrofitException.ErrorKind.NETWORK,
                    throwable)

        } else {
            retrofitException = RetrofitException(
                    throwable.message,
                    null,
                    null,
                    RetrofitException.ErrorKind.UNEXPECTED,
                    throwable)
        }

        // The stream only errors and never emits an item, so its type Nothing fits any caller's
        // Observable.
        return Observable.error<Nothing>(retrofitException)
    }
}
