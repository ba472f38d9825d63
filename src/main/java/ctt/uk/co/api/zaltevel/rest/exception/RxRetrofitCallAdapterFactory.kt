package ctt.uk.co.api.zaltevel.rest.exception

import androidx.annotation.Keep

import java.lang.reflect.Type

import retrofit2.CallAdapter
import retrofit2.Retrofit

import tm.h_2

import errorhandling.ExceptionFactory
import errorhandling.RxCallAdapter

import wm.g_2

/**
 * Wraps each adapter obtained from rxFactory in an RxCallAdapter that carries exceptionFactory.
 */
class RxRetrofitCallAdapterFactory private constructor(scheduler: g_2, private val exceptionFactory: ExceptionFactory) : CallAdapter.Factory() {
    private val rxFactory: h_2 = h_2.e(scheduler)

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *> {
        // The adapter for returnType is picked by rxFactory; this factory only adds the wrapper
        // around it.
        val callAdapter = rxFactory.get(returnType, annotations, retrofit) as CallAdapter<*, *>
        return RxCallAdapter(retrofit, callAdapter, exceptionFactory)
    }

    @Keep
    companion object {
        fun create(exceptionFactory: ExceptionFactory): CallAdapter.Factory {
            // When no scheduler is given, `in`.a_2.d() is passed instead.
            return RxRetrofitCallAdapterFactory(`in`.a_2.d(), exceptionFactory)
        }

        fun create(scheduler: g_2, exceptionFactory: ExceptionFactory): CallAdapter.Factory {
            return RxRetrofitCallAdapterFactory(scheduler, exceptionFactory)
        }
    }
}
