package ctt.uk.co.api.zaltevel.rest.exception;

import o.G;

/**
 * Extends Throwable directly. It is used only as a cause whose message joins two request values
 * with a space.
 */
public class RequestException extends Throwable {

    public RequestException(G r) {
        super(r.h() + " " + r.j().c());
    }

}
