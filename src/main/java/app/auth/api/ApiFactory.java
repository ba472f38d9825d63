/*
 * Marker interface with no methods, typed by the API it builds.
 */
package app.auth.api;

public interface ApiFactory<T> {

}
