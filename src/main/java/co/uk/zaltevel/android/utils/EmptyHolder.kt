/*
 * Declares a class with no members, constructor parameters or behaviour.
 */
package co.uk.zaltevel.android.utils

class EmptyHolder
