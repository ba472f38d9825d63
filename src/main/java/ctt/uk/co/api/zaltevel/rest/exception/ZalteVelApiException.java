package ctt.uk.co.api.zaltevel.rest.exception;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Request;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import retrofit2.Response;
import retrofit2.Retrofit;

public class ZalteVelApiException extends RetrofitException {

    /**
     * Private; instances come only from the static factories below.
     */
    private ZalteVelApiException(String message, Response response, ErrorKind kind,
                               Throwable cause, Retrofit retrofit) {

       super(message, response, kind, cause, retrofit);
    }

    /**
     * Response error.
     * Creates an exception for an HTTP error response, keeping the response and the request
     * that produced it.
     */
    public static ZalteVelApiException fromHttpResponse(Response response, Retrofit retrofit) {

        // The response must be non-null. Its request info becomes the cause, so it appears in
        // stack traces.
        Request requestInfo = response.raw().request();
        String message = response.message();
        RequestException cause = new RequestException(requestInfo);

        return new ZalteVelApiException(message, response, ErrorKind.HTTP, cause, retrofit);
    }

    /**
     * Network exception.
     * Creates an exception for an IO error. No response code or contents are available
     * because no response was received.
     */
    public static ZalteVelApiException fromIOException(IOException exception, Request requestInfo) {
        // With no response and no Retrofit instance, getStatusCode returns -1 and getErrorBody
        // returns null.
        return new ZalteVelApiException(exception.getMessage(),
                                      null,
                                      ErrorKind.NETWORK,
                                      new RequestException(requestInfo),
                                      null);
    }

    /**
     * Catch-all for any other failure. The message may be null.
     */
    public static ZalteVelApiException fromThrowable(Throwable t, Request requestInfo) {

        return new ZalteVelApiException(t.getMessage(),
                                      null,
                                      ErrorKind.UNEXPECTED,
                                      new RequestException(requestInfo),
                                      null);
    }

    /**
     * Only valid for HTTP errors: with no response or no error body, this throws
     * NullPointerException. The result wraps a new error response with the same code and body
     * text.
     */
    @Override
    public Object clone() {

        int code = getResponse().code();

        // copy the error body
        ResponseBody body = getResponse().errorBody();

        BufferedSource source = body.source();

        String bodyString = null;

        try {

            source.request(Long.MAX_VALUE); // Buffer the entire body.
            // Read from a copy of the buffer so the original body stays readable.
            bodyString = source.getBuffer().clone().readString(StandardCharsets.UTF_8);

        } catch (IOException e) {
            // On a read failure the stack trace is printed and bodyString stays null.
            e.printStackTrace();
        }

        // Response.error accepts only codes of 400 or above, which holds for responses taken from
        // HTTP errors.
        return fromHttpResponse(Response.error(code, ResponseBody.create(body.contentType(), bodyString)), getRetrofit());
    }
}
