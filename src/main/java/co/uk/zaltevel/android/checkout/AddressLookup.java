/*
 * Geocodes a free-text address to at most one Address, wrapped in an Observable. The query runs
 * synchronously inside lookup(), not on subscription; no match emits null and an IOException
 * becomes an error.
 */
package co.uk.zaltevel.android.checkout;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.List;

import rx.Observable;

public class AddressLookup {

    private String address;
    private Geocoder geocoder;
    private LatLngBounds bounds;
    private boolean ukOnly;

    public AddressLookup(Context context, String address, LatLngBounds bounds, boolean ukOnly) {
        this.geocoder = new Geocoder(context);
        this.address = address;
        this.bounds = bounds;
        this.ukOnly = ukOnly;
    }

    public Observable<Address> lookup() {

        try {
            // Needs three or more characters: "London UK" counts as UK, but "UK" alone becomes
            // "UK, UK". The field itself changes, so a later lookup() sees the suffix and adds
            // nothing more.
            boolean isUk = (address.length() > 2 && (address.substring(address.length() - 2)).equalsIgnoreCase("UK"));
            if (ukOnly && !isUk) {
                address = address + ", UK";
            }

            List<Address> addresses;

            // With bounds, results are limited to that south-west to north-east box.
            if (bounds != null)
                addresses = geocoder.getFromLocationName(address, 1,
                        bounds.southwest.latitude,
                        bounds.southwest.longitude,
                        bounds.northeast.latitude,
                        bounds.northeast.longitude);
            else
                addresses = geocoder.getFromLocationName(address, 1);


            if (addresses == null || addresses.isEmpty())
                return Observable.just(null);

            return Observable.just(addresses.get(0));

        } catch (IOException e) {
            return Observable.error(e);
        }
    }
}
