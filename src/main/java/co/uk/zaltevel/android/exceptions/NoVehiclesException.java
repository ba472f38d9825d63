package co.uk.zaltevel.android.exceptions;

/**
 * Exception thrown when no vehicles.
 */
public class NoVehiclesException extends Exception {
}
