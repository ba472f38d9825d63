/*
 * Holds one LiveData for biometric results that screens observe. authenticate passes the activity,
 * the credentials and that same LiveData to the injected FingerprintLoginManager. Because the
 * LiveData instance never changes, an observer attached once stays attached across repeated
 * authenticate calls.
 */
package co.uk.zaltevel.android.viewModels;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.fingerprint.FingerprintLoginManager;
import co.uk.zaltevel.android.pojos.BiometricResults;

public class BiometricViewModel extends AndroidViewModel {

    private FingerprintLoginManager biometricManager;
    private MutableLiveData<BiometricResults> biometricLiveData;

    public BiometricViewModel(Application application, FingerprintLoginManager biometricManager) {
        super(application);

        this.biometricLiveData = new MutableLiveData<>();
        this.biometricManager = biometricManager;
    }

    public MutableLiveData<BiometricResults> getBiometricLiveData() {
        return biometricLiveData;
    }

    public void authenticate(FragmentActivity activity, String username, String password) {
        // The LiveData is handed on so that the manager can publish its result there, instead of
        // this method returning it.
        biometricManager.enrollCredentials(activity, username, password, biometricLiveData);
    }
}
