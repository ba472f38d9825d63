/*
 * Bundles the details of one vehicle with the full vehicles response into a CombinedResponse, so a
 * single subscriber receives both together. The shared INSTANCE holds no state.
 */
package co.uk.zaltevel.android.firstBooking;

import api.model.response.VehicleDetailsResponse;
import api.model.response.VehiclesResponse;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Func2;

public final class VehicleListCombiner implements Func2<VehicleDetailsResponse, VehiclesResponse, FirstBookingViewModel.CombinedResponse> {
    public static final co.uk.zaltevel.android.firstBooking.VehicleListCombiner INSTANCE = new co.uk.zaltevel.android.firstBooking.VehicleListCombiner();

    private VehicleListCombiner() {
    }

    @Override // rx.functions.Func2
    public final FirstBookingViewModel.CombinedResponse call(VehicleDetailsResponse vehicleDetailsResponse, VehiclesResponse vehiclesResponse) {
        // The added vehicle comes first and the list second.
        Intrinsics.checkNotNullExpressionValue(vehicleDetailsResponse, "addedVehicle");
        // Both values are checked first, so a null from either source fails before any
        // CombinedResponse is built.
        Intrinsics.checkNotNullExpressionValue(vehiclesResponse, "allVehicles");
        return new FirstBookingViewModel.CombinedResponse(vehicleDetailsResponse, vehiclesResponse);
    }
}
