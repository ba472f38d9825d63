/*
 * Chains a zones request after a vehicle-details result. The incoming VehicleDetailsResponse only
 * triggers the step and its content is never read. The returned observable comes from a new
 * ZonesTask built on the view model's Application.
 */
package co.uk.zaltevel.android.firstBooking;

import android.app.Application;

import api.model.response.VehicleDetailsResponse;

import api.model.response.VehiclesResponse;
import app.api.ZonesTask;
import rx.Observable;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Func1;

public final class LoadTaskFunc implements Func1<VehicleDetailsResponse, Observable<VehiclesResponse>> {
    public final /* synthetic */ FirstBookingViewModel viewModel;

    public LoadTaskFunc(FirstBookingViewModel firstBookingViewModel) {
        this.viewModel = firstBookingViewModel;
    }

    @Override // rx.functions.Func1
    public final Observable<VehiclesResponse> call(VehicleDetailsResponse vehicleDetailsResponse) {
        FirstBookingViewModel viewModel = this.viewModel;
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        Application applicationModel = viewModel.getApplication();
        Intrinsics.checkNotNullExpressionValue(applicationModel, "getApplication()");
        // A new task is made for every upstream item, so no task or observable is shared between
        // emissions.
        ZonesTask zones = new ZonesTask(applicationModel, false);
        return zones.getObservable();
    }
}
