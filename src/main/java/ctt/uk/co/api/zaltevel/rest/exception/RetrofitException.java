package ctt.uk.co.api.zaltevel.rest.exception;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Response;
import retrofit2.Retrofit;

/** Exception for an unexpected response from Retrofit, extending {@link NetworkException}. */
public abstract class RetrofitException extends NetworkException {

    /**
     * Null when no HTTP response was received.
     */
    private final Response response;
    private final Retrofit retrofit;

    protected RetrofitException(String message, Response response, ErrorKind kind, Throwable cause, Retrofit retrofit) {

        super(message, kind, cause);
        this.response = response;
        this.retrofit = retrofit;
    }

    @Override
    public int getStatusCode() {

        // -1 means no response was received, as getStatusCode's contract states.
        if (response != null) {
            return response.code();
        }
        return -1;
    }

    /**
     * Returns the {@link Response retrofit2.Response} object if an HTTP response was received
     * from the server, otherwise null.
     */
    public Response getResponse() {

        return response;
    }

    /**
     * Converts the error body of the response to the given type.
     * Returns null when there is no response or no error body.
     */
    public <T> T getErrorBody(Class<T> errorType) throws IOException {

        if (response == null || response.errorBody() == null) {

            return null;
        }

        // Uses Retrofit's own converter for errorType. The empty annotation array selects no
        // annotation-specific converter. retrofit must be non-null whenever response is set.
        // Conversion reads the body stream and can throw IOException.
        return retrofit.<T>responseBodyConverter(errorType, new Annotation[0])
                .convert(response.errorBody());
    }

    /** Returns the {@link Retrofit} instance used to convert error bodies. */
    public Retrofit getRetrofit() {return retrofit;}
}
