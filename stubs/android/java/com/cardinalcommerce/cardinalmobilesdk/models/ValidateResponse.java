/* Stand-in for the Cardinal Commerce 3-D Secure SDK's validation result (not on Maven Central). */
package com.cardinalcommerce.cardinalmobilesdk.models;

public class ValidateResponse {
    private final boolean validated;
    private final CardinalActionCode actionCode;
    private final int errorNumber;
    private final String errorDescription;

    public ValidateResponse(boolean validated, CardinalActionCode actionCode, int errorNumber, String errorDescription) {
        this.validated = validated;
        this.actionCode = actionCode;
        this.errorNumber = errorNumber;
        this.errorDescription = errorDescription;
    }

    public boolean isValidated() {
        return validated;
    }

    public CardinalActionCode getActionCode() {
        return actionCode;
    }

    public int getErrorNumber() {
        return errorNumber;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
