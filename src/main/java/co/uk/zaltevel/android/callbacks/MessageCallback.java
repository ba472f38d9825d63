/*
 * Declares a callback contract for resetting state and for reporting an error message string.
 */
package co.uk.zaltevel.android.callbacks;

public interface MessageCallback {
	void reset();

	void showError(String message);
}
