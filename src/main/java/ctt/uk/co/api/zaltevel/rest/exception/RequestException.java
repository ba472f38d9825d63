/*
 * A Throwable whose message is the request's HTTP method and encoded URL path, for example "GET
 * /counties".
 */
package ctt.uk.co.api.zaltevel.rest.exception;

import okhttp3.Request;

public class RequestException extends Throwable {

    public RequestException(Request request) {
        super(request.method() + " " + request.url().encodedPath());
    }

}
