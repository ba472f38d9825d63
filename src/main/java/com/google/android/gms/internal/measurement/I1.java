/*
 * Chainable builder over a J1 message held in the inherited z1_2. Mutators forward their arguments
 * to J1's static access methods, and most of them return this. Readers such as J, c0, u, x0 and z0
 * read z1_2 directly. Before any change, a mutator checks the inherited flag A1: if it is set, the
 * mutator calls i() and clears the flag, so i() runs at most once until A1 is set again. The list
 * readers f0 and o0 hand out unmodifiable views.
 */
package com.google.android.gms.internal.measurement;

import java.util.Collections;
import java.util.List;

public final class I1 extends y3<J1, I1> implements e4 {

    /**
     * Both constructors pass the same J1.zzaa to the y3 constructor and do nothing else.
     */
    private I1() {
        super(J1.zzaa);
    }

    I1(s1 s) {
        super(J1.zzaa);
    }

    public final I1 A() {
        // This guard comes before the change to z1_2: i() runs on the first change after A1 is
        // set, and clearing A1 makes later mutators skip it. Every mutator in this class repeats
        // the same guard.
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        // The no-argument mutators A, C, C0, E, E0, I, N, O, R, V, m0, n and y take their whole
        // effect from the J1 call on z1_2; returning this lets calls chain, as in b.A().B(true).
        J1.access$7600(this.z1_2);
        return this;
    }

    public final I1 A0(long value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        // Single-value setters like this one pass the argument through unchanged, with no range
        // check here, so any limits are enforced by J1 or not at all.
        J1.access$5900(this.z1_2, value);
        return this;
    }

    public final I1 B(boolean value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$7700(this.z1_2, value);
        return this;
    }

    public final I1 B0(long value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$6000(this.z1_2, value);
        return this;
    }

    public final I1 C() {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$7800(this.z1_2);
        return this;
    }

    public final I1 C0() {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$6100(this.z1_2);
        return this;
    }

    public final I1 D(String value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        // String arguments, null included, are forwarded as given; whatever J1.access$5200 does
        // with them decides the outcome.
        J1.access$5200(this.z1_2, value);
        return this;
    }

    public final I1 D0(long value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$6200(this.z1_2, value);
        return this;
    }

    public final I1 E() {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$7900(this.z1_2);
        return this;
    }

    public final I1 E0() {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$6300(this.z1_2);
        return this;
    }

    public final I1 F(long value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$8000(this.z1_2, value);
        return this;
    }

    public final I1 G(int value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$8100(this.z1_2, value);
        return this;
    }

    public final I1 H(String value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$8200(this.z1_2, value);
        return this;
    }

    public final I1 I() {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$8300(this.z1_2);
        return this;
    }

    /**
     * Readers such as this one skip the A1 guard, so they never call i() and never clear A1.
     */
    public final String J() {
        return this.z1_2.G();
    }

    public final I1 K(String value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$5300(this.z1_2, value);
        return this;
    }

    public final I1 L(boolean value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$8400(this.z1_2, value);
        return this;
    }

    public final I1 M(Iterable<? extends x1> values) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        // The whole Iterable goes to J1 in one call; this method neither copies nor iterates it.
        J1.access$5400(this.z1_2, values);
        return this;
    }

    public final I1 N() {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        // N and m0 call J1.r0 and J1.H0 instead of an access$ method, but keep the same
        // guard-then-return-this shape.
        J1.r0(this.z1_2);
        return this;
    }

    public final I1 O() {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$5600(this.z1_2);
        return this;
    }

    public final I1 P(String value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$4000(this.z1_2, value);
        return this;
    }

    public final I1 Q(int value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$6500(this.z1_2, value);
        return this;
    }

    public final I1 R() {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$6600(this.z1_2);
        return this;
    }

    public final I1 S(long value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$6700(this.z1_2, value);
        return this;
    }

    public final I1 T(long value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$6900(this.z1_2, value);
        return this;
    }

    public final I1 U() {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }
        J1 message = this.z1_2;
        int defaultValue = J1.zza;
        throw null;
    }

    public final I1 V() {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$7000(this.z1_2);
        return this;
    }

    public final I1 X(int value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$7100(this.z1_2, value);
        return this;
    }

    public final I1 Y(String value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$4700(this.z1_2, value);
        return this;
    }

    public final I1 Z(Iterable<? extends Integer> values) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        // As in M, the Integer sequence is passed on whole; elements are not unboxed or checked
        // here.
        J1.access$4800(this.z1_2, values);
        return this;
    }

    public final I1 a0(long value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$7400(this.z1_2, value);
        return this;
    }

    public final I1 b0(long value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$7500(this.z1_2, value);
        return this;
    }

    public final String c0() {
        return this.z1_2.y0();
    }

    public final I1 d0(String value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$5000(this.z1_2, value);
        return this;
    }

    public final I1 e0(String value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$5100(this.z1_2, value);
        return this;
    }

    public final List<B1> f0() {
        // Collections.unmodifiableList returns a view on which add, set or remove throws
        // UnsupportedOperationException; the cast to J1 only retypes z1_2 for the h1() call.
        return Collections.unmodifiableList(((J1) this.z1_2).h1());
    }

    public final int g0() {
        return this.z1_2.i1();
    }

    public final B1 h0(int index) {
        // The index goes straight to j1, so its valid range and what happens outside it are
        // decided by J1.
        return this.z1_2.j1(index);
    }

    public final I1 i0(int index, A1 builder) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        // This is the indexed variant: f() is called on the A1 builder first, and its result goes
        // to J1 with the index. j0 does the same without an index.
        J1.access$3300(this.z1_2, index, builder.f());
        return this;
    }

    public final I1 j0(A1 builder) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$3400(this.z1_2, builder.f());
        return this;
    }

    public final I1 l0(Iterable<? extends B1> values) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        // Bulk form for B1 values, handed on as one Iterable in a single call.
        J1.access$3500(this.z1_2, values);
        return this;
    }

    public final I1 m0() {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.H0(this.z1_2);
        return this;
    }

    public final I1 n() {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$6400(this.z1_2);
        return this;
    }

    public final I1 n0(int index) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        // Takes only an index; any bounds check belongs to J1.access$3600.
        J1.access$3600(this.z1_2, index);
        return this;
    }

    public final List<V1> o0() {
        // Same unmodifiable-view pattern as f0, applied to the V1 list from k1().
        return Collections.unmodifiableList(((J1) this.z1_2).k1());
    }

    public final I1 p(String value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$4100(this.z1_2, value);
        return this;
    }

    /**
     * p0 and q0 mirror g0 and h0: an int reader and an indexed reader, here for V1 through l1 and
     * m1.
     */
    public final int p0() {
        return this.z1_2.l1();
    }

    public final I1 q(String value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$4200(this.z1_2, value);
        return this;
    }

    public final V1 q0(int index) {
        return this.z1_2.m1(index);
    }

    public final I1 r(String value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$4300(this.z1_2, value);
        return this;
    }

    public final I1 r0(int index, V1 entry) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        // r0 places a ready V1 value at an index, while s0 and t0 pass one without an index.
        J1.access$3700(this.z1_2, index, entry);
        return this;
    }

    public final I1 s(int value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$6800(this.z1_2, value);
        return this;
    }

    public final I1 s0(V1 entry) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$3800(this.z1_2, entry);
        return this;
    }

    public final I1 t(String value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$4400(this.z1_2, value);
        return this;
    }


    public final I1 t0(U1 builder) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        // This ends in the same J1.access$3800 call as s0, after the U1 builder has been converted
        // with f().
        J1.access$3800(this.z1_2, builder.f());
        return this;
    }

    public final String u() {
        return this.z1_2.r();
    }

    public final I1 u0(int value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$3900(this.z1_2, value);
        return this;
    }

    public final I1 v(String value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$4500(this.z1_2, value);
        return this;
    }

    public final I1 w(String value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$4600(this.z1_2, value);
        return this;
    }

    public final I1 w0(long value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$5700(this.z1_2, value);
        return this;
    }

    public final I1 x(long value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$7200(this.z1_2, value);
        return this;
    }

    /**
     * x0 and z0 return long values straight from q1() and s1(), without the guard.
     */
    public final long x0() {
        return this.z1_2.q1();
    }

    public final I1 y() {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$7300(this.z1_2);
        return this;
    }

    public final I1 y0(long value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$5800(this.z1_2, value);
        return this;
    }

    public final I1 z(String value) {
        if (this.A1) {
            this.i();
            this.A1 = false;
        }

        J1.access$4900(this.z1_2, value);
        return this;
    }

    public final long z0() {
        return this.z1_2.s1();
    }

}
