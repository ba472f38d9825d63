/*
 * Remote interface whose onResume, onPause, onStart, onStop and onLowMemory share Android's
 * lifecycle names. e, t and h0 take Bundles, o0 turns two dynamic.b wrappers and a Bundle into a
 * new wrapper, and M0 registers a k_2 callback, which j_2 dispatches with a b delegate.
 */
package com.google.android.gms.maps.j;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

public interface c extends IInterface {

    void M0(k_2 callback) throws RemoteException;

    com.google.android.gms.dynamic.b o0(
            com.google.android.gms.dynamic.b firstWrapper, com.google.android.gms.dynamic.b secondWrapper,
            Bundle bundle)
            throws RemoteException;

    void e(Bundle bundle) throws RemoteException;

    void t(Bundle bundle) throws RemoteException;

    void onResume() throws RemoteException;

    void onPause() throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void onLowMemory() throws RemoteException;

    void o() throws RemoteException;

    void s() throws RemoteException;

    void h0(com.google.android.gms.dynamic.b wrapper, GoogleMapOptions options,
            Bundle bundle) throws RemoteException;
}
