/*
 * Table indexed by Layout.Alignment ordinal, where ALIGN_NORMAL holds 1 and every other alignment
 * stays 0.
 */
package com.welrolix.convesationui.views;

import android.text.Layout;

public final class TextAlignmentMapping {

    public static final int[] $EnumSwitchMapping$0 = new int[Layout.Alignment.values().length];

    static {
        $EnumSwitchMapping$0[Layout.Alignment.ALIGN_NORMAL.ordinal()] = 1;
    }
}
