/*
 * Names a map entry keyed by a Notice.Offset that holds a View and a second Offset.
 */
package com.welrolix.convesationui.views

import android.view.View

internal typealias Placeholder = Map.Entry<Notice.Offset, Pair<View,Notice.Offset>>
