/* Stand-in for the Cardinal Commerce 3-D Secure SDK's challenge screen styling (not on Maven Central). */
package com.cardinalcommerce.shared.userinterfaces;

public class UiCustomization {
}
