/*
 * Listener base class under the IOnCameraMoveStartedListener descriptor: for code 1, C1 reads one
 * int from data, passes it to i() and writes a no-exception reply; other codes return false.
 */
package com.google.android.gms.maps.j;

import android.os.Parcel;

public abstract class E extends j.d.a.d.d.i.f implements
        F {

    public E() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveStartedListener");
    }

    @Override
    protected final boolean C1(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            i(data.readInt());
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
