/*
 * Once the observed load Result equals DEFAULT, searches the view model's vehicle list for the
 * first entry whose VRM equals that of the vehicle given at construction. On a match it selects
 * that vehicle, starts loading payment methods, and observes that load through a
 * LoadFavouriteObserver wrapping a PaymentMethodsLoadObserver. If the list is null or has no
 * match, it navigates to the vehicles page instead. Any other result does nothing.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.account.model.Vehicle;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.model.Result;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class FavouriteLoadObserver implements Observer {
    public final FirstBookingLoadFavouriteFragment fragment;
    public final Vehicle vehicle;

    public FavouriteLoadObserver(FirstBookingLoadFavouriteFragment fragment, Vehicle vehicle) {
        this.fragment = fragment;
        this.vehicle = vehicle;
    }

    @Override
    public final void onChanged(Object obj) {
        FirstBookingLoadFavouriteFragment fragment = this.fragment;
        Vehicle vehicle = this.vehicle;
        Result result = (Result) obj;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (Intrinsics.areEqual(result, Result.DEFAULT)) {
            // The value is cast to ArrayList below, so the vehicles LiveData must hold an
            // ArrayList or the cast throws.
            Iterable value = fragment.getViewModel().getVehicles().getValue();
            Unit unit = null;
            if (value != null) {
                Iterator it = ((ArrayList) value).iterator();
                Object next;
                // Linear search that stops at the first vehicle whose getVrm() equals the target;
                // areEqual treats two null VRMs as equal. Example: VRMs [X, Y, Y] with target Y
                // picks the second entry, and an empty list leaves next null.
                do {
                    if (!it.hasNext()) {
                        next = null;
                        break;
                    }
                    next = it.next();
                } while (!Intrinsics.areEqual(((Vehicle) next).getVrm(), vehicle.getVrm()));
                Vehicle matchingVehicle = (Vehicle) next;
                if (matchingVehicle != null) {
                    fragment.getViewModel().selectVehicle(matchingVehicle);
                    LiveData liveData = fragment.getViewModel().loadPaymentMethods();
                    LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
                    Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                    PaymentMethodsLoadObserver paymentMethodsLoadObserver = new PaymentMethodsLoadObserver(fragment);
                    // Observing with the view lifecycle owner ties this observer to the fragment's
                    // view, so it is removed when that view is destroyed.
                    liveData.observe(viewLifecycleOwner, new LoadFavouriteObserver(paymentMethodsLoadObserver, fragment, liveData));
                    // unit marks that the payment load started; it stays null when the list is
                    // null or has no match, which triggers the fallback below.
                    unit = Unit.INSTANCE;
                }
            }
            if (unit == null) {
                Intrinsics.checkParameterIsNotNull(fragment, "$this$findNavController");
                NavController navController = NavHostFragment.findNavController(fragment);
                Intrinsics.checkExpressionValueIsNotNull(navController, "NavHostFragment.findNavController(this)");
                navController.navigate(R.id.action_loadFavouritePage_to_vehiclesPage, null);
            }
        }
    }
}
