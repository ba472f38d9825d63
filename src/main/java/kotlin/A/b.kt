/*
 * Declares an empty internal class with no members or behavior.
 */
package kotlin.A

internal class b
