/*
 * Shared payment constants: the default held in defaultCryptogramType, one map-settings instance,
 * and a timeout of 3600 seconds, one hour.
 */
package co.uk.zaltevel.android;

import co.uk.zaltevel.android.defaults.map.DefaultMapSettings;

public final class PaymentDefaults {
    public static final j.h.a.d defaultCryptogramType = j.h.a.d.CRYPTOGRAM_3DS;
    public static final DefaultMapSettings helper = new DefaultMapSettings();
    public static final Integer timeoutSeconds = 3600;
}
