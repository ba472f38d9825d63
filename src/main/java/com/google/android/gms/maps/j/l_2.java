/*
 * Listener base class under the IOnMarkerClickListener descriptor: for code 1, C1 wraps the
 * received binder with j.d.a.d.d.i.l_2.D1 and asks F for a boolean. It then writes a no-exception
 * header followed by 1 for true or 0 for false.
 */
package com.google.android.gms.maps.j;

import android.os.Parcel;

public abstract class l_2 extends j.d.a.d.d.i.f implements m_2 {

    public l_2() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    protected final boolean C1(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            boolean onMarkerClicked = F(j.d.a.d.d.i.l_2.D1(data.readStrongBinder()));
            reply.writeNoException();
            int ignored = j.d.a.d.d.i.g_2.a;
            reply.writeInt(onMarkerClicked ? 1 : 0);
            return true;
        }
        return false;
    }
}
