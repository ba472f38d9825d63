/*
 * Client-side proxy for ICameraUpdateFactoryDelegate. Each method writes its arguments into a
 * parcel from D1 and sends it with C1 under transaction code 8, 9 or 10. It then reads the
 * returned strong binder as a dynamic.b wrapper through dynamic.b.a.D1 and recycles the reply
 * parcel.
 */
package com.google.android.gms.maps.j;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class n_2 extends j.d.a.d.d.i.a implements a {

    /**
     * Package-private; the superclass pairs the binder with the ICameraUpdateFactoryDelegate
     * descriptor.
     */
    n_2(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final com.google.android.gms.dynamic.b Z(LatLng latLng) throws RemoteException {
        Parcel parcel = D1();
        j.d.a.d.d.i.g_2.b(parcel, latLng);

        Parcel parcel1 = C1(8, parcel);
        com.google.android.gms.dynamic.b wrapper = com.google.android.gms.dynamic.b.a.D1(parcel1.readStrongBinder());
        // Recycling comes after readStrongBinder, because reading from a recycled parcel is not
        // allowed; the returned wrapper holds the binder, not the parcel.
        parcel1.recycle();
        return wrapper;
    }

    @Override
    public final com.google.android.gms.dynamic.b t1(LatLng latLng, float zoom) throws RemoteException {
        Parcel parcel = D1();
        // The receiver reads fields in write order, so the LatLng must go before the zoom float;
        // swapping them would garble both values.
        j.d.a.d.d.i.g_2.b(parcel, latLng);
        parcel.writeFloat(zoom);
        Parcel parcel1 = C1(9, parcel);
        com.google.android.gms.dynamic.b wrapper = com.google.android.gms.dynamic.b.a.D1(parcel1.readStrongBinder());
        parcel1.recycle();
        return wrapper;
    }

    @Override
    public final com.google.android.gms.dynamic.b v(LatLngBounds bounds, int padding) throws RemoteException {
        Parcel parcel = D1();
        j.d.a.d.d.i.g_2.b(parcel, bounds);
        // Padding follows the bounds for the same ordering reason, and code 10 selects this call
        // on the remote side.
        parcel.writeInt(padding);
        Parcel parcel1 = C1(10, parcel);
        com.google.android.gms.dynamic.b wrapper = com.google.android.gms.dynamic.b.a.D1(parcel1.readStrongBinder());
        parcel1.recycle();
        return wrapper;
    }
}
