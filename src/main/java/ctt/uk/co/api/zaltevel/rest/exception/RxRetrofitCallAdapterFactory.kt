/*
 * Plugs into Retrofit as a call-adapter factory. For each return type it asks the RxJava adapter
 * factory for an adapter and wraps it in an RxCallAdapter together with the ExceptionFactory. The
 * scheduler is fixed when the factory is built, and the wrapped RxJavaCallAdapterFactory
 * subscribes calls on it.
 */
package ctt.uk.co.api.zaltevel.rest.exception

import androidx.annotation.Keep

import java.lang.reflect.Type

import retrofit2.CallAdapter
import retrofit2.Retrofit

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

import errorhandling.ExceptionFactory
import errorhandling.RxCallAdapter

import rx.Scheduler
import rx.schedulers.Schedulers

/**
 * The constructor is private, so instances come only from the two create functions in the
 * companion object.
 */
class RxRetrofitCallAdapterFactory private constructor(scheduler: Scheduler, private val exceptionFactory: ExceptionFactory) : CallAdapter.Factory() {
    private val rxFactory: RxJavaCallAdapterFactory = RxJavaCallAdapterFactory.createWithScheduler(scheduler)

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *> {
        val callAdapter = rxFactory.get(returnType, annotations, retrofit) as CallAdapter<*, *>
        return RxCallAdapter(retrofit, callAdapter, exceptionFactory)
    }

    @Keep
    companion object {
        fun create(exceptionFactory: ExceptionFactory): CallAdapter.Factory {
            // When no scheduler is given, Schedulers.io() is passed instead.
            return RxRetrofitCallAdapterFactory(Schedulers.io(), exceptionFactory)
        }

        fun create(scheduler: Scheduler, exceptionFactory: ExceptionFactory): CallAdapter.Factory {
            return RxRetrofitCallAdapterFactory(scheduler, exceptionFactory)
        }
    }
}
