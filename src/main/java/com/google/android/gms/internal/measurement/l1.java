/*
 * Builder over an n1 message in z1_2. Only p changes it, through n1.access$3300 after the A1 check
 * (if A1 is set, it calls i() and clears it first). n, q, r, s and t read z1_2 directly.
 */
package com.google.android.gms.internal.measurement;

public final class l1 extends y3<n1, l1> implements e4 {

    private l1() {
        super(n1.zzi);
    }

    l1(k1 k) {
        super(n1.zzi);
    }

    public final String n() {
        return this.z1_2.r();
    }

    public final l1 p(String value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        n1.access$3300(this.z1_2, value);
        return this;
    }

    public final boolean q() {
        return this.z1_2.s();
    }

    public final boolean r() {
        return this.z1_2.t();
    }

    public final boolean s() {
        return this.z1_2.u();
    }

    public final int t() {
        return this.z1_2.v();
    }
}
