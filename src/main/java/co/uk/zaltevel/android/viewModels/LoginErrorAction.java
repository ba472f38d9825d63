package co.uk.zaltevel.android.viewModels;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.pojos.PerformLoginReturn;

import ctt.uk.co.api.zaltevel.rest.exception.NetworkException;
import ctt.uk.co.api.zaltevel.rest.exception.ZalteVelApiException;

import app.account.model.ApiError;

import co.uk.zaltevel.android.utils.ConnectionUtils;

import mfa.MfaBundle;

import rx.functions.Action1;

/**
 * Turns a login error into a failed PerformLoginReturn with an error code and message, and posts
 * it to status.
 */
public final class LoginErrorAction implements Action1 {

    public final BiometricViewModel2 viewModel;
    public final MutableLiveData status;

    public LoginErrorAction(BiometricViewModel2 viewModel, MutableLiveData status) {
        this.viewModel = viewModel;
        this.status = status;
    }

    @Override
    public final void call(Object obj) {
        Throwable error = (Throwable) obj;
        PerformLoginReturn loginReturn = new PerformLoginReturn();
        loginReturn.setSuccess(false);
        // The connectivity check comes first. When offline, the offline message is used whatever
        // the error type.
        boolean online = ConnectionUtils.isConnected(viewModel.getApplication());
        String message = null;
        if (!online) {
            message = viewModel.getApplication().getString(R.string.internet_unavailable_error);
        } else if (error instanceof NetworkException && ((NetworkException) error).getKind() == NetworkException.ErrorKind.NETWORK) {
            message = viewModel.getApplication().getString(R.string.error_network_problems);
        } else if (error instanceof ZalteVelApiException) {
            try {
                // "account_locked" sets error code 2, "invalid_credentials" sets 3 and
                // "mfa_required" sets 4 with the challenge, read from the same body. Any other
                // code leaves the error code unset. The server message is used only when it is
                // non-empty.
                ApiError apiError = ((ZalteVelApiException) error).getErrorBody(MfaBundle.class);
                if ("account_locked".equals(apiError.getError())) {
                    loginReturn.setErrorCode(2);
                } else if ("invalid_credentials".equals(apiError.getError())) {
                    loginReturn.setErrorCode(3);
                } else if ("mfa_required".equals(apiError.getError())) {
                    loginReturn.setErrorCode(4);
                    loginReturn.setMfaBundle((MfaBundle) apiError);
                }
                if (!TextUtils.isEmpty(apiError.getMessage())) {
                    message = apiError.getMessage();
                }
            } catch (Exception ignored) {
                // an unreadable error body falls back to the messages below
            }
        }
        // Fallback order: the Throwable's own message, then the generic sorry string, so the
        // message is never null.
        if (message == null) {
            if (!TextUtils.isEmpty(error.getMessage())) {
                message = error.getMessage();
            } else {
                message = viewModel.getApplication().getString(R.string.generic_sorry_error);
            }
        }
        loginReturn.setErrorMessage(message);
        // postValue lets this run off the main thread. Observers receive the value later, on the
        // main thread.
        status.postValue(loginReturn);
    }
}
