package co.uk.zaltevel.android.utils;

/**
 * Lazily created single instance, returned on every later call.
 */
public class SecondarySingleton {

	private static SecondarySingleton _instance;

	public static SecondarySingleton getInstance() {
		if (_instance == null) {
			_instance = new SecondarySingleton();
		}
		return _instance;
	}
}
