/*
 * Static holder whose getInstance returns null until setInstance is called. setInitializer must
 * also run before the first getDynamicLinks, which creates the service through the initializer and
 * then keeps it on that locator.
 */
package co.uk.zaltevel.android.locator;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

/**
 * Holds the app's outside services; each is made by the initializer on first use.
 */
public class ServiceLocator {

    private static ServiceLocator instance;
    private static ServiceLocatorInitializer initializer;

    private FirebaseDynamicLinks dynamicLinks;

    public static ServiceLocator getInstance() {
        return instance;
    }

    public static void setInstance(ServiceLocator serviceLocator) {
        instance = serviceLocator;
    }

    public static void setInitializer(ServiceLocatorInitializer serviceLocatorInitializer) {
        initializer = serviceLocatorInitializer;
    }

    public FirebaseDynamicLinks getDynamicLinks() {
        // Created on the first call only; later calls return the same object.
        if (dynamicLinks == null) {
            dynamicLinks = initializer.createDynamicLinks();
        }
        return dynamicLinks;
    }
}
