/* Stand-in for the Cardinal Commerce 3-D Secure SDK's environment enum (not on Maven Central). */
package com.cardinalcommerce.cardinalmobilesdk.enums;

public enum CardinalEnvironment {
    STAGING, PRODUCTION
}
