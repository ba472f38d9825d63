/*
 * Wraps the RxJava call adapter so that the Observable each Retrofit service method returns
 * reports its failures as ZalteVelApiException. For each return type the factory asks
 * RxJavaCallAdapterFactory for an adapter and wraps it. When a call fails, handleError picks the
 * error kind from the failure's class.
 */
package ctt.uk.co.api.zaltevel.rest.exception;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.Request;

import rx.Observable;
import rx.Scheduler;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/** A {@link CallAdapter.Factory retrofit2.CallAdapter.Factory} that turns request errors into {@link ZalteVelApiException}s. */
public class ZalteVelCallAdapterFactory extends CallAdapter.Factory {

    private final RxJavaCallAdapterFactory rxCallAdapter;
    private ErrorConfig errorConfig;

    private ZalteVelCallAdapterFactory(Scheduler scheduler, ErrorConfig errorConfig) {

        // Calls adapted by the delegate subscribe on this scheduler.
        this.rxCallAdapter = RxJavaCallAdapterFactory.createWithScheduler(scheduler);
        this.errorConfig = errorConfig;
    }

    /**
     * Returns an instance whose adapted calls use the given scheduler.
     *
     * @param scheduler Scheduler to be used by the adapter.
     * @param errorConfig Error configuration.
     * @return A ZalteVelCallAdapterFactory instance.
     */
    public static CallAdapter.Factory create(Scheduler scheduler, ErrorConfig errorConfig) {

        return new ZalteVelCallAdapterFactory(scheduler, errorConfig);
    }

    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A new wrapper is made for each requested type; the Rx delegate decides the response type
        // and builds the Observable.
        return new ErrorHandlingCallAdapter<>(retrofit, rxCallAdapter.get(type, annotations, retrofit));
    }

    private class ErrorHandlingCallAdapter<R> implements CallAdapter {

        private final Retrofit retrofit;
        private final CallAdapter<R, ?> delegate;

        ErrorHandlingCallAdapter(Retrofit retrofit, CallAdapter delegate) {

            this.retrofit = retrofit;
            this.delegate = delegate;
        }

        @Override
        public Type responseType() {
            return delegate.responseType();
        }

        @SuppressWarnings("unchecked")
        @Override public Object adapt(Call call) {
            // The cast assumes the delegate yields an Observable; onErrorResumeNext swaps a
            // failing stream for one that emits the converted error, so subscribers receive
            // ZalteVelApiException instead of the raw failure.
            return ((Observable) delegate.adapt(call))
                    .onErrorResumeNext(throwable -> handleError(call, throwable));
        }

        /**
         * Converts every failure into ZalteVelApiException. HttpException becomes HTTP and keeps the
         * response, IOException becomes NETWORK, and anything else becomes UNEXPECTED.
         */
        public Object handleError(Call call, Object error) {
            Throwable throwable = (Throwable) error;
            ZalteVelApiException exception;
            Request request = call.request();

            // Only the HTTP kind keeps the response and the Retrofit instance, which getErrorBody
            // needs to convert the error body later; the other kinds carry neither.
            if (throwable instanceof HttpException) {
                HttpException httpException = (HttpException) throwable;
                exception = ZalteVelApiException.fromHttpResponse(httpException.response(), retrofit);
            }
            else if (throwable instanceof IOException) {
                // An IOException means no response arrived, for example a dropped connection or
                // timeout, so only the request's method and path are kept as the cause.
                exception = ZalteVelApiException.fromIOException((IOException) throwable, request);
            }
            else {
                exception = ZalteVelApiException.fromThrowable(throwable, request);
            }

            // Returning an error Observable instead of throwing keeps the failure inside the Rx
            // stream.
            return Observable.error(exception);
        }
    }
}
