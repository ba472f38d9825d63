/* Stand-in for the Cardinal Commerce 3-D Secure SDK's validation outcomes (not on Maven Central). */
package com.cardinalcommerce.cardinalmobilesdk.models;

public enum CardinalActionCode {
    SUCCESS, NOACTION, FAILURE, ERROR, CANCEL, TIMEOUT
}
