/*
 * Exposes biometric login to the UI. authenticate and authenticateWithCredentials hand the
 * activity and this view model's LiveData holders to the FingerprintLoginManager, which reports
 * its outcome into them. login runs a LoginAction on the io scheduler and returns the outcome
 * through a new LiveData.
 */
package co.uk.zaltevel.android.viewModels;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.checkout.LoginAction;
import co.uk.zaltevel.android.fingerprint.FingerprintLoginManager;
import co.uk.zaltevel.android.pojos.BiometricResults;
import co.uk.zaltevel.android.pojos.PerformLoginReturn;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BiometricViewModel2 extends AndroidViewModel {
    private MutableLiveData<String> error;
    private MutableLiveData<BiometricResults> biometricResults;
    private MutableLiveData<Boolean> enabled;
    private FingerprintLoginManager fingerprintManager;

    public BiometricViewModel2(final Application application, final FingerprintLoginManager fingerprintManager) {
        super(application);
        this.error = new MutableLiveData<String>();
        this.biometricResults = new MutableLiveData<BiometricResults>();
        this.enabled = new MutableLiveData<Boolean>();
        this.fingerprintManager = fingerprintManager;
    }

    public MutableLiveData<BiometricResults> getBiometricResultsLiveData() {
        return this.biometricResults;
    }

    public LiveData<PerformLoginReturn> login(final String number, final String password) {
        // Each call gets its own holder, so a caller observes only its own login attempt;
        // LoginErrorAction receives the same holder.
        final MutableLiveData result = new MutableLiveData<>();
        new LoginAction(this.getApplication(), number, password).login().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result::postValue, new LoginErrorAction(this, result));
        return result;
    }

    public String getErrorValue() {
        return this.error.getValue();
    }

    public MutableLiveData<Boolean> getEnabledLiveData() {
        return this.enabled;
    }

    public void authenticate(final FragmentActivity activity) {
        // The manager gets the shared results and enabled holders, so observers of
        // getBiometricResultsLiveData and getEnabledLiveData see its outcome.
        this.fingerprintManager.authenticate(activity, this.biometricResults, this.enabled);
    }

    public void authenticateWithCredentials(final FragmentActivity activity, final String username, final String password) {
        // Only the results holder is passed here, so enrolment never changes enabled.
        this.fingerprintManager.enrollCredentials(activity, username, password, this.biometricResults);
    }

    /**
     * setValue must be called on the main thread; getErrorValue reads the value back at once.
     */
    public void setError(final String value) {
        this.error.setValue(value);
    }
}
