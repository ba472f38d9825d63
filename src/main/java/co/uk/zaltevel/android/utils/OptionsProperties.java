/*
 * Lazily created singleton with no state; getInstance builds it on the first call, and the
 * protected constructor allows subclasses.
 */
package co.uk.zaltevel.android.utils;

public class OptionsProperties {

    private static OptionsProperties _instance;

    protected OptionsProperties() {

    }

    public static OptionsProperties getInstance() {
        if (_instance == null) {
            _instance = new OptionsProperties();
        }
        return _instance;
    }
}
