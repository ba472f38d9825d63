package co.uk.zaltevel.android.utils

/**
 * Time helpers. The nearby-zones screen creates one when it starts; it holds no state.
 */
class TimeUtils
