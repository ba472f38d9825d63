/*
 * Concrete event with no data that can be posted wherever a BusEvent is accepted.
 */
package app.events.impl;

import app.events.BusEvent;

public class DefaultBusEvent implements BusEvent {
}
