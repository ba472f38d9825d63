/*
 * Stateless Rx function that joins an autopay registrations response and an operator details
 * response into one CombinedResponse.
 */
package co.uk.zaltevel.android.newbooking;

import api.model.response.GetAutoPayRegistrationsResponse;
import api.model.response.GetOperatorDetailsResponse;

import rx.functions.Func2;

public final class RegistrationCombiner implements Func2 {
    public static final RegistrationCombiner INSTANCE = new RegistrationCombiner();

    private RegistrationCombiner() {
    }

    @Override
    public final Object call(Object obj, Object obj2) {
        // The argument order is fixed: registrations first, operator second. Swapped or other
        // types throw a ClassCastException.
        GetAutoPayRegistrationsResponse registrations = (GetAutoPayRegistrationsResponse) obj;
        GetOperatorDetailsResponse operator = (GetOperatorDetailsResponse) obj2;
        return new OperatorRegistrationViewModel.CombinedResponse(registrations, operator);
    }
}
