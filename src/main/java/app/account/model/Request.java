/*
 * Carries no fields, and both constructors yield an empty object.
 */
package app.account.model;

public class Request {

    public Request() {
    }

    public Request(String data, String consent) {
    }
}
