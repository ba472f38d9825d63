/*
 * Routes a resource access token response. Success puts the token into the LiveData the caller
 * supplies, and failure puts the first ErrorDetail into sessionLiveData. Errors thrown elsewhere
 * go to a separate errorLiveData through setError. All updates use setValue, so calls must come
 * from the main thread.
 */
package co.uk.zaltevel.android.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import api.model.response.ErrorDetail;
import api.model.response.ResourceAccessTokenResponse;

public class SessionLoadViewModel extends AndroidViewModel {

    private MutableLiveData<ErrorDetail> sessionLiveData;
    private MutableLiveData<Throwable> errorLiveData;

    public SessionLoadViewModel(Application application) {
        super(application);

        sessionLiveData = new MutableLiveData<>();
        errorLiveData = new MutableLiveData<>();
    }

    public LiveData<ErrorDetail> getSessionLiveData() {
        return sessionLiveData;
    }

    public LiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public void handleResult(MutableLiveData accessToken, ResourceAccessTokenResponse accessTokenResponse) {
        if (accessTokenResponse.isSuccess()) {
            accessToken.setValue(accessTokenResponse.getResourceAccessToken());
        } else {
            if (accessTokenResponse.getErrors() != null && accessTokenResponse.getErrors().size() > 0) {
                sessionLiveData.setValue(accessTokenResponse.getErrors().get(0));
            } else {
                // A failure with no error details still emits null, so observers learn that the
                // request failed even without a detail.
                sessionLiveData.setValue(null);
            }
        }
    }

    public void setError(Throwable error) {
        errorLiveData.setValue(error);
    }
}
