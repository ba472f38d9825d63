package ctt.uk.co.api.zaltevel.rest.exception;

/**
 * Holds no state; ZalteVelCallAdapterFactory only keeps a reference to it.
 */
public class ErrorConfig {

}
