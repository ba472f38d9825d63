/*
 * Listener base class under the IOnMapLongClickListener descriptor: for code 1, C1 decodes a
 * LatLng exactly as f does, passes it to q and writes a no-exception reply; other codes return
 * false.
 */
package com.google.android.gms.maps.j;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

public abstract class h_2 extends j.d.a.d.d.i.f implements i_2 {

    public h_2() {
        super("com.google.android.gms.maps.internal.IOnMapLongClickListener");
    }

    @Override
    protected final boolean C1(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            q(j.d.a.d.d.i.g_2.a(data, LatLng.CREATOR));
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
