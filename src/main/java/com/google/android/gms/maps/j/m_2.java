/*
 * Callback interface whose F takes a marker handle and returns a boolean.
 */
package com.google.android.gms.maps.j;

import android.os.IInterface;

public interface m_2 extends IInterface {

    boolean F(j.d.a.d.d.i.m_2 marker);
}
