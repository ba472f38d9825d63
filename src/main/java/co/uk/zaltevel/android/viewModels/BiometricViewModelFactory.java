/*
 * Builds BiometricViewModel for ViewModelProvider and injects the application and
 * FingerprintLoginManager the factory was given. The factory is needed because that view model's
 * constructor takes arguments.
 */
package co.uk.zaltevel.android.viewModels;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import co.uk.zaltevel.android.fingerprint.FingerprintLoginManager;

public class BiometricViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;
    private final FingerprintLoginManager biometricManager;

    public BiometricViewModelFactory(Application application, FingerprintLoginManager biometricManager) {
        this.application = application;
        this.biometricManager = biometricManager;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Passes only for BiometricViewModel or a supertype of it, such as ViewModel. Any other
        // requested class throws.
        if (!modelClass.isAssignableFrom(BiometricViewModel.class)) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }

        // The unchecked cast holds because of the check above.
        return (T) new BiometricViewModel(application, biometricManager);
    }
}
