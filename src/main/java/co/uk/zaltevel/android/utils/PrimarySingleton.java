/*
 * Hands out one shared instance, created by the first getInstance call.
 */
package co.uk.zaltevel.android.utils;

public class PrimarySingleton {

	private static PrimarySingleton _instance;

	public static PrimarySingleton getInstance() {
		// Later calls return the object stored by the first call.
		if (_instance == null) {
			_instance = new PrimarySingleton();
		}
		return _instance;
	}
}
