/*
 * Marker type with no methods, and EventBus only carries and filters instances of it.
 */
package app.events;

public interface BusEvent {
}
