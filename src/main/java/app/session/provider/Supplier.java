/*
 * Single-method interface for getting a value. The providers here implement it to return a cached
 * API.
 */
package app.session.provider;

public interface Supplier<T> {
    T getValue();
}
