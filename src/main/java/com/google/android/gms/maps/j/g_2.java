/*
 * Callback interface whose single method q receives one LatLng.
 */
package com.google.android.gms.maps.j;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

public interface g_2 extends IInterface {

    void q(LatLng latLng);
}
