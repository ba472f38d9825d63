/*
 * Combines two strings into a Pair only when the first is non-empty; only the first is checked, so
 * ("a", null) gives Pair("a", null) and ("", "b") gives null.
 */
package co.uk.zaltevel.android.checkout;

import android.util.Pair;

import rx.functions.Func2;

public final class StringPairCombiner implements Func2 {

    public static final StringPairCombiner INSTANCE = new StringPairCombiner();

    private StringPairCombiner() {

    }

    @Override
    public final Object call(Object o1, Object o2) {
        String o1StringEmptyCheck = (String)o1;
        String o2StringEmptyCheck = (String)o2;
        boolean isOneEmpty = o1StringEmptyCheck == null || o1StringEmptyCheck.length() == 0;
        return !isOneEmpty ? new Pair(o1, o2) : (Pair<String, String>)null;
    }
}
