/*
 * Remote interface of five setters, each taking one boolean and able to throw RemoteException.
 */
package com.google.android.gms.maps.j;

import android.os.IInterface;
import android.os.RemoteException;

public interface e extends IInterface {

    void F0(boolean enabled) throws RemoteException;

    void I(boolean enabled) throws RemoteException;

    void L(boolean enabled) throws RemoteException;

    void X0(boolean enabled) throws RemoteException;

    void Z0(boolean enabled) throws RemoteException;
}
