/*
 * Callback interface whose single method i1 receives one j.d.a.d.d.i.b handle.
 */
package com.google.android.gms.maps.j;

import android.os.IInterface;

public interface p_2 extends IInterface {

    void i1(j.d.a.d.d.i.b polygon);
}
