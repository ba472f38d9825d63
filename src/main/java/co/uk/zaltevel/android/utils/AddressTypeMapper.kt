package co.uk.zaltevel.android.utils

/**
 * The address list's formatter of address types. The list labels each type through
 * AddressType.nameStringId, so this holds no mapping of its own.
 */
class AddressTypeMapper
