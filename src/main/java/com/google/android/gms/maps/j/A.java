/*
 * Listener base class under the IOnCameraIdleListener descriptor: C1 answers code 1 by calling d()
 * and writing a no-exception reply; any other code returns false.
 */
package com.google.android.gms.maps.j;

import android.os.Parcel;

public abstract class A extends j.d.a.d.d.i.f implements B {

    public A() {
        super("com.google.android.gms.maps.internal.IOnCameraIdleListener");
    }

    @Override
    protected final boolean C1(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            d();
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
