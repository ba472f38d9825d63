/*
 * Listener base class under the IOnMapReadyCallback descriptor: for code 1, C1 turns the incoming
 * binder into a b delegate, hands it to R and writes a no-exception reply.
 */
package com.google.android.gms.maps.j;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class j_2 extends j.d.a.d.d.i.f implements k_2 {

    public j_2() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    protected final boolean C1(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            IBinder binder = data.readStrongBinder();
            b googleMapDelegate = null;
            if (binder != null) {
                // queryLocalInterface returns the local object when the binder lives in this
                // process; otherwise the binder is wrapped in a y proxy. A null binder leaves the
                // delegate null, and R still receives it.
                IInterface localInterface = binder
                        .queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                if (localInterface instanceof b) {
                    googleMapDelegate = (b) localInterface;
                } else {
                    googleMapDelegate = new y(binder);
                }
            }

            R(googleMapDelegate);
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
