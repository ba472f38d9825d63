/*
 * When a vehicle in the list is chosen, copies its fields into a new VehicleParcel and opens the
 * vehicle details screen with it, waiting for a result under request code 1.
 */
package co.uk.zaltevel.android;

import co.uk.zaltevel.android.parcels.VehicleParcel;

import kotlin.jvm.internal.Intrinsics;

import app.account.model.Vehicle;

import rx.functions.Action1;

public final class VehicleSelectedAction implements Action1 {
    public final VehicleListActivity vehicleListActivity;

    public VehicleSelectedAction(VehicleListActivity vehicleListActivity) {
        this.vehicleListActivity = vehicleListActivity;
    }

    @Override
    public final void call(Object obj) {
        VehicleListActivity vehicleListActivity = this.vehicleListActivity;
        Vehicle vehicle = (Vehicle) obj;
        Intrinsics.checkNotNullParameter(vehicleListActivity, "this$0");
        Intrinsics.checkNotNullParameter(vehicle, "vehicle");
        VehicleParcel vehicleParcel = new VehicleParcel();
        vehicleParcel.setId(vehicle.getVehicleId());
        vehicleParcel.setRegistrationNumber(vehicle.getVrm());
        vehicleParcel.setCountry(vehicle.getCountryCode());
        // The parcel's make comes from getVehicleType, its model from getMake and its vehicle type
        // from getState, so parcel and model field names don't line up one to one.
        vehicleParcel.setMake(vehicle.getVehicleType());
        vehicleParcel.setColour(vehicle.getColour());
        vehicleParcel.setModel(vehicle.getMake());
        vehicleParcel.setVehicleType(vehicle.getState());
        vehicleParcel.setLabel(vehicle.getNickname());
        boolean corporateAccount = false;
        // A null preferred or corporate flag becomes false, so a vehicle with neither flag set
        // opens as neither preferred nor corporate.
        vehicleParcel.setPreferred(vehicle.getPreferred() != null ? vehicle.getPreferred().booleanValue() : false);
        if (vehicle.getHasCorpAccount() != null) {
            corporateAccount = vehicle.getHasCorpAccount().booleanValue();
        }
        vehicleParcel.setCorporateAccount(corporateAccount);
        vehicleListActivity.startActivityForResult(VehicleDetailsActivity.Companion.getExtraIntent(vehicleListActivity, vehicleParcel), 1);
    }
}
