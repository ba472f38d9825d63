/*
 * Callback interface whose R receives a b delegate, which can be null.
 */
package com.google.android.gms.maps.j;

import android.os.IInterface;

public interface k_2 extends IInterface {

    void R(b googleMapDelegate);
}
