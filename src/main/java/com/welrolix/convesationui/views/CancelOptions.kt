/*
 * Holds one mutable flag, true by default, saying whether cancelling is enabled.
 */
package com.welrolix.convesationui.views

class CancelOptions {

    var enableCancel = true
}
