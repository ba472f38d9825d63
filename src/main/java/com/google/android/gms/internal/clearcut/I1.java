/*
 * Base class whose b() computes a value through the overridable c(), caches it in the volatile y1
 * (which starts at -1) and returns it; clone() delegates to d().
 */
package com.google.android.gms.internal.clearcut;

public class I1 {

    protected volatile int y1 = -1;

    public void a(D1 output) throws zzbn.zzc, zzft {
    }

    public final int b() {
        int n = this.c();
        this.y1 = n;
        return n;
    }

    protected int c() {
        return 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.d();
    }

    public I1 d() throws CloneNotSupportedException {
        return (I1) super.clone();
    }

    @Override
    public String toString() {
        return x0.k(this);
    }
}
