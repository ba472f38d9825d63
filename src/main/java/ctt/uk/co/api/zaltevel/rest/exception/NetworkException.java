package ctt.uk.co.api.zaltevel.rest.exception;

/**
 * Unchecked, so callers and Rx error paths need no throws clause.
 */
public abstract class NetworkException extends RuntimeException {

    public enum ErrorKind {

        /** An {@link java.io.IOException} occurred while communicating with the server. */
            NETWORK,

        /** An HTTP error response was received from the server. */
        HTTP,

        /** An internal error occurred while attempting to execute a request. */
        UNEXPECTED
    }

    private final ErrorKind kind;

    /**
     * The kind is stored as given; a null kind is not rejected.
     */
    public NetworkException(String message, ErrorKind kind, Throwable cause) {

        super(message, cause);
        this.kind = kind;
    }

    public ErrorKind getKind() {return  kind; }

    /** The HTTP response code, if available. Returns -1 if no response. */
    public abstract int getStatusCode();

}
