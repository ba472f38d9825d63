/*
 * Declares an empty public class with no members of its own.
 */
package co.uk.zaltevel.android.utils;

public class Placeholder {
}
