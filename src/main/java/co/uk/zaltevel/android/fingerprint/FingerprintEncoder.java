/*
 * Declares no members; FingerprintLoginManager stores an instance but never calls it.
 */
package co.uk.zaltevel.android.fingerprint;

public class FingerprintEncoder {

}
