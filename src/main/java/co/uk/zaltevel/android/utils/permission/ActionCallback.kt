/*
 * Declares a callback interface with primary, secondary and dismissal hooks, all without
 * arguments.
 */
package co.uk.zaltevel.android.utils.permission

interface ActionCallback {
    fun onPrimaryAction()
    fun onSecondaryAction()
    fun onDismiss()
}
