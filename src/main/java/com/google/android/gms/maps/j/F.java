/*
 * Callback interface whose single method i receives one int.
 */
package com.google.android.gms.maps.j;

import android.os.IInterface;

public interface F extends IInterface {

    void i(int value);
}
