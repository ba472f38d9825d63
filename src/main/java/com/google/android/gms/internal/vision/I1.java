/*
 * Package-private interface that declares no members.
 */
package com.google.android.gms.internal.vision;

interface I1 {

}
