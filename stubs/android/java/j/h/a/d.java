/*
 * Stand-in for the card auth-method enum of the Google Pay request helper library that the app
 * calls by its shrunk name j.h.a.d (the library is not on Maven Central). Members: those called.
 */
package j.h.a;

public enum d {
    CRYPTOGRAM_3DS
}
