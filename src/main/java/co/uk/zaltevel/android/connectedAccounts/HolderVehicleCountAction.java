package co.uk.zaltevel.android.connectedAccounts;

import api.model.response.VehiclePreferences;

import kotlin.u.c.Intrinsics;

import r.o.b;

/**
 * Sets the vehicle count on the holder when the connected account vehicle response is successful.
 */
public final class HolderVehicleCountAction implements b {
    public final ConnectedAccountsAdapter.ViewHolder2 holder;

    public HolderVehicleCountAction(ConnectedAccountsAdapter.ViewHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public final void call(Object o) {
        ConnectedAccountsAdapter.ViewHolder2 holder = this.holder;
        VehiclePreferences response = (VehiclePreferences) o;
        Intrinsics.f(holder, "$holder");
        Intrinsics.f(response, "response");
        Boolean success = response.getSuccess();
        Intrinsics.e(success, "response.isSuccess");
        // An unsuccessful response leaves the shown count unchanged.
        if (success) {
            // A null vehicle list counts as zero. For example, null gives 0 and a list of three
            // vehicles gives 3.
            holder.updateVehicleCount(response.getVehicles() == null ? 0 : response.getVehicles().size());
        }
    }
}
