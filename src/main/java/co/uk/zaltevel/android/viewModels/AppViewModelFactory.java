/*
 * Builds view models for a ViewModelProvider by passing the stored application and fingerprint
 * login manager to the only class it knows; any other requested class makes create throw
 * IllegalArgumentException.
 */
package co.uk.zaltevel.android.viewModels;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import co.uk.zaltevel.android.fingerprint.FingerprintLoginManager;

public class AppViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;
    private final FingerprintLoginManager fingerprintHelper;

    public AppViewModelFactory(Application application, FingerprintLoginManager fingerprintHelper) {
        this.application = application;
        this.fingerprintHelper = fingerprintHelper;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom is true for BiometricViewModel2 or any supertype of it, so asking for
        // ViewModel itself also gets a BiometricViewModel2.
        if (modelClass.isAssignableFrom(BiometricViewModel2.class)) {
            return (T) new BiometricViewModel2(application, fingerprintHelper);
        }

        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
