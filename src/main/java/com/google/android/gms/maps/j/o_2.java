/*
 * Listener base class under the IOnPolygonClickListener descriptor: for code 1, C1 wraps the
 * received binder with j.d.a.d.d.i.o_2.D1, passes it to i1 and writes a no-exception reply.
 */
package com.google.android.gms.maps.j;

import android.os.Parcel;

public abstract class o_2 extends j.d.a.d.d.i.f implements p_2 {

    public o_2() {
        super("com.google.android.gms.maps.internal.IOnPolygonClickListener");
    }

    @Override
    protected final boolean C1(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            i1(j.d.a.d.d.i.o_2.D1(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
