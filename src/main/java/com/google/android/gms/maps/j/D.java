/*
 * Callback interface whose single method d() takes no arguments.
 */
package com.google.android.gms.maps.j;

import android.os.IInterface;

public interface D extends IInterface {

    void d();
}
