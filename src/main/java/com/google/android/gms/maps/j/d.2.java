/*
 * Remote interface with one call, q0, which returns a model m_2.
 */
package com.google.android.gms.maps.j;

import android.os.IInterface;
import android.os.RemoteException;

public interface d extends IInterface {

    com.google.android.gms.maps.model.m_2 q0() throws RemoteException;
}
