/*
 * Holds an optional, replaceable callback that takes a URL string.
 */
package com.welrolix.sdkcore.utils

interface URLActionListener {

    var onURLClicked: ((String) -> Unit)?
}
