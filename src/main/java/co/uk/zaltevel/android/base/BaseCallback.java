/*
 * Declares no methods, so implementing it adds only a shared type.
 */
package co.uk.zaltevel.android.base;

public interface BaseCallback {
}
