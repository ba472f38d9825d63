package co.uk.zaltevel.android.pojos;

/**
 * Outcome of a biometric prompt: on success the stored username and password, otherwise why it
 * failed and, where there is one, the prompt's error message.
 */
public class BiometricResults {

    public enum BIOMETRIC_FAIL_REASON {
        USER_CANCEL,
        ENCRYPTION_FAIL,
        UNKOWN
    }

    private boolean success;
    private BIOMETRIC_FAIL_REASON failReason;
    private String errorMessage;
    private boolean hasBiometricFailed;
    private String username;
    private String password;

    public BiometricResults() {
    }

    public BiometricResults(boolean success, BIOMETRIC_FAIL_REASON failReason) {
        this.success = success;
        this.failReason = failReason;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public BIOMETRIC_FAIL_REASON getFailReason() {
        return failReason;
    }

    public void setFailReason(BIOMETRIC_FAIL_REASON failReason) {
        this.failReason = failReason;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * True after a terminal error of the prompt; false after a rejected attempt.
     */
    public boolean hasBiometricFailed() {
        return hasBiometricFailed;
    }

    public void setHasBiometricFailed(boolean hasBiometricFailed) {
        this.hasBiometricFailed = hasBiometricFailed;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
