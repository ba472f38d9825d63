/*
 * List view over a wrapped o0: size, get, v and b0 are forwarded to y1, iterators come from n1 and
 * m1, and l1() returns this view itself. Mutators are inherited from AbstractList, so add, set and
 * remove throw UnsupportedOperationException.
 */
package com.google.android.gms.internal.clearcut;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class l1 extends AbstractList implements o0, RandomAccess {

    final o0 y1;

    public l1(o0 list) {
        this.y1 = list;
    }

    @Override
    public final Iterator<String> iterator() {
        return new n1(this);
    }

    @Override
    public final ListIterator<String> listIterator(int index) {
        return new m1(this, index);
    }

    @Override
    public final List<?> b0() {
        return this.y1.b0();
    }

    @Override
    public final int size() {
        return this.y1.size();
    }

    @Override
    public final Object get(int index) {
        // The cast makes get throw ClassCastException if the wrapped element is not a String.
        return (String) this.y1.get(index);
    }

    @Override
    public final Object v(int index) {
        return this.y1.v(index);
    }

    @Override
    public final o0 l1() {
        return this;
    }
}
