/*
 * Describes one selectable account choice with its label, icon and launch intent.
 */
package co.uk.zaltevel.android.payment

import android.content.Intent
import android.graphics.drawable.Drawable

data class AccountOption(
    val isAutopay: Boolean,
    val label: String,
    val icon: Drawable?,
    val intent: Intent
) {
    var isSelected = false
}
