package co.uk.zaltevel.android.locator;

import android.content.Context;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

/**
 * Makes the services the {@link ServiceLocator} hands out. Firebase takes the application context
 * from its default app, so the context is not kept.
 */
public class ServiceLocatorInitializer {

    public ServiceLocatorInitializer(Context context) {
    }

    FirebaseDynamicLinks createDynamicLinks() {
        return FirebaseDynamicLinks.getInstance();
    }
}
