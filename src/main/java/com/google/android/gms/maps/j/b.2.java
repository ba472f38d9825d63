/*
 * Remote interface for a map delegate. Several methods take options objects from the model package
 * and return j.d.a.d.d.i handles; d0 and j1 take a dynamic.b; e0 returns a CameraPosition; r and
 * W0 expose the d and e interfaces. The remaining methods register one listener each, and every
 * call can throw RemoteException.
 */
package com.google.android.gms.maps.j;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

public interface b extends IInterface {

    j.d.a.d.d.i.b Q0(com.google.android.gms.maps.model.j_2 options) throws RemoteException;

    j.d.a.d.d.i.e n1(com.google.android.gms.maps.model.l_2 options) throws RemoteException;

    j.d.a.d.d.i.m_2 A1(com.google.android.gms.maps.model.g_2 options) throws RemoteException;

    boolean i0(com.google.android.gms.maps.model.e options) throws RemoteException;

    void clear() throws RemoteException;

    void d0(com.google.android.gms.dynamic.b update) throws RemoteException;

    void j1(com.google.android.gms.dynamic.b update) throws RemoteException;

    void setPadding(int left, int top, int right, int bottom) throws RemoteException;

    void s1(boolean enabled) throws RemoteException;

    CameraPosition e0() throws RemoteException;

    d r() throws RemoteException;

    e W0() throws RemoteException;

    /**
     * c0, C0 and n0 take B, D and F, which the base classes A, C and E implement. v0, o1, b1 and Y
     * take g_2, i_2, m_2 and p_2, implemented by f, h_2, l_2 and o_2.
     */
    void c0(B listener) throws RemoteException;

    void C0(D listener) throws RemoteException;

    void n0(
            F listener) throws RemoteException;

    void v0(g_2 listener) throws RemoteException;

    void o1(i_2 listener) throws RemoteException;

    void b1(m_2 listener) throws RemoteException;

    void Y(p_2 listener) throws RemoteException;

    void u1(r_2 listener) throws RemoteException;
}
