/* Stand-in for the Cardinal Commerce 3-D Secure SDK's UI type enum (not on Maven Central). */
package com.cardinalcommerce.cardinalmobilesdk.enums;

public enum CardinalUiType {
    NATIVE, HTML, BOTH
}
