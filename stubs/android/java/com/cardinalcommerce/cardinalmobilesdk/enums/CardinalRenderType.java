/* Stand-in for the Cardinal Commerce 3-D Secure SDK's challenge render types (not on Maven Central). */
package com.cardinalcommerce.cardinalmobilesdk.enums;

public enum CardinalRenderType {
    OTP, SINGLE_SELECT, MULTI_SELECT, OOB, HTML
}
