/*
 * Declares a callback contract with one method, which receives a message string to show.
 */
package co.uk.zaltevel.android.callbacks;

public interface StringCallback {
	void showMessage(String message);
}
