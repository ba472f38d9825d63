/*
 * Remote interface whose three methods each take map geometry (a LatLng, a LatLng with a zoom
 * float, or LatLngBounds with int padding) and return a dynamic.b wrapper; n_2 implements it.
 */
package com.google.android.gms.maps.j;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public interface a extends IInterface {

    com.google.android.gms.dynamic.b Z(LatLng latLng) throws RemoteException;

    com.google.android.gms.dynamic.b t1(LatLng latLng, float zoom) throws RemoteException;

    com.google.android.gms.dynamic.b v(LatLngBounds bounds, int padding) throws RemoteException;
}
