/*
 * Address categories, each pairing a numeric code with a string resource for its display name.
 */
package co.uk.zaltevel.android.model

import co.uk.zaltevel.android.R

enum class AddressType(val value: Int, val nameStringId: Int) {
    HOME(1, R.string.address_type_home),
    WORK(2, R.string.address_type_work),
    CARD_HOLDER(3, R.string.address_type_card_holder),
    PERMIT(4, R.string.address_type_permit),
    DISPENSATION(5, R.string.address_type_dispensation)
    ;

    companion object {
        /**
         * Looks up a type by its code; an unknown code gives null.
         */
        @JvmField
        val map = values().associateBy(AddressType::value)
    }
}
