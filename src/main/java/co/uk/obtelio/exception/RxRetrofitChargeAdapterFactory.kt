/*
 * Wraps the RxJava call adapter so that every error from an adapted Retrofit call reaches
 * subscribers as a RetrofitException. Retrofit asks the factory for an adapter, the factory takes
 * RxJava's adapter for that return type, and ErrorMappingCallAdapter adds the error mapping.
 */
package co.uk.obtelio.exception

import androidx.annotation.Keep
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.Observable
import java.lang.reflect.Type

class RxRetrofitChargeAdapterFactory : CallAdapter.Factory() {
    private val original = RxJavaCallAdapterFactory.create()
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *> {
        // Throws a NullPointerException when RxJava's factory returns no adapter for the return
        // type.
        val wrapped = original.get(returnType, annotations, retrofit)!!
        return ErrorMappingCallAdapter(wrapped)
    }

    class ErrorMappingCallAdapter<R>(private val wrapped: CallAdapter<R, *>) : CallAdapter<R, Any> {
        override fun responseType(): Type = wrapped.responseType()
        /**
         * Each error is swapped for the mapped exception, which needs the call to read its request
         * URL.
         */
        override fun adapt(call: Call<R>): Any =
                (wrapped.adapt(call) as Observable<*>).onErrorResumeNext(ThrowableToRetrofitException(this, call))
    }

    @Keep
    companion object {
        fun create(): CallAdapter.Factory {
            return RxRetrofitChargeAdapterFactory()
        }

    }

}
