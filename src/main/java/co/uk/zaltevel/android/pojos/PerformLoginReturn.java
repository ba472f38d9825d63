package co.uk.zaltevel.android.pojos;

import mfa.MfaBundle;

/**
 * Outcome of a login attempt: success, or an error code and message. Error codes: 1 the user
 * cancelled a biometric prompt, 2 the account is locked, 3 the credentials are not valid, 4 the
 * account asks for a second factor (the challenge is in the MFA bundle).
 */
public class PerformLoginReturn {

    private boolean success;
    private int errorCode;
    private String errorMessage;
    private MfaBundle mfaBundle;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public MfaBundle getMfaBundle() {
        return mfaBundle;
    }

    public void setMfaBundle(MfaBundle mfaBundle) {
        this.mfaBundle = mfaBundle;
    }
}
