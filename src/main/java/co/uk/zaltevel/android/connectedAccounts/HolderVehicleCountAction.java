/*
 * Handles a VehiclePreferences response for one adapter row, writing its vehicle count into that
 * row's holder only when the response reports success. A failed response leaves the holder
 * unchanged.
 */
package co.uk.zaltevel.android.connectedAccounts;

import api.model.response.VehiclePreferences;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

/**
 * Sets the vehicle count on the holder when the connected account vehicle response is successful.
 */
public final class HolderVehicleCountAction implements Action1 {
    public final ConnectedAccountsAdapter.ViewHolder2 holder;

    public HolderVehicleCountAction(ConnectedAccountsAdapter.ViewHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public final void call(Object o) {
        ConnectedAccountsAdapter.ViewHolder2 holder = this.holder;
        // Action1 is used raw here, so an emitted value that is not a VehiclePreferences throws
        // ClassCastException at this cast.
        VehiclePreferences response = (VehiclePreferences) o;
        Intrinsics.checkNotNullParameter(holder, "$holder");
        Intrinsics.checkNotNullParameter(response, "response");
        Boolean success = response.getSuccess();
        // This throws if getSuccess returned null, before the Boolean is unboxed in the if below.
        Intrinsics.checkNotNullExpressionValue(success, "response.isSuccess");
        if (success) {
            // A null vehicle list counts as zero. For example, a successful response listing three
            // vehicles calls updateVehicleCount(3).
            holder.updateVehicleCount(response.getVehicles() == null ? 0 : response.getVehicles().size());
        }
    }
}
