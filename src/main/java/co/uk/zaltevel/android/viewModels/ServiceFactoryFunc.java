/*
 * Chains two requests as an Rx flatMap step. From an operator details response it takes the
 * operator id and returns the observable of an AutoPayRegistrationRequest for that operator, built
 * with the view model's Application.
 */
package co.uk.zaltevel.android.viewModels;

import android.app.Application;

import app.account.model.OperatorDetails;
import api.model.response.GetAutoPayRegistrationsResponse;
import api.model.response.GetOperatorDetailsResponse;
import app.api.AutoPayRegistrationRequest;
import rx.Observable;
import rx.functions.Func1;

public final class ServiceFactoryFunc implements Func1<GetOperatorDetailsResponse, Observable<GetAutoPayRegistrationsResponse>> {
    public final ResponseStatusViewModel viewModel;

    public ServiceFactoryFunc(final ResponseStatusViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Observable<GetAutoPayRegistrationsResponse> call(final GetOperatorDetailsResponse o) {
        // getOperatorDetails must be non-null, or this throws before any request is built.
        final OperatorDetails operatorDetails = o.getOperatorDetails();
        final Application application = this.viewModel.getApplication();
        final Integer operatorId = operatorDetails.getId();
        return new AutoPayRegistrationRequest(application, operatorId).toObservable();
    }
}
