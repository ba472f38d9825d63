/*
 * Callback interface whose single method d() takes no arguments.
 */
package com.google.android.gms.maps.j;

import android.os.IInterface;

public interface B extends IInterface {

    void d();
}
