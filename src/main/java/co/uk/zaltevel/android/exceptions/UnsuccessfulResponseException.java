package co.uk.zaltevel.android.exceptions;

import api.model.response.BaseResponse;

/**
 * Exception for a reply that arrived but reports failure; it carries the reply's first error
 * message.
 */
public class UnsuccessfulResponseException extends Exception {

    private final BaseResponse response;

    public UnsuccessfulResponseException(BaseResponse response) {
        this.response = response;
    }

    /**
     * Null when the reply lists no errors.
     */
    public String getResponseMessage() {
        if (response == null || response.getErrors() == null || response.getErrors().isEmpty()) {
            return null;
        }
        return response.getErrors().get(0).getErrorMessage();
    }
}
