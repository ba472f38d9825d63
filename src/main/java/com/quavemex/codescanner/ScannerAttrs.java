package com.quavemex.codescanner;

/**
 * The array order fixes the indices read in onInflate.
 */
public final class ScannerAttrs {
    /** These are the attrs used. */
    public static final int[] attrs = {2130968954, 2130968955, 2130968956, 2130968957};
}
