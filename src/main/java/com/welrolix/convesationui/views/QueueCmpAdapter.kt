/*
 * A floating text adapter that takes no data, its data type being Unit.
 */
package com.welrolix.convesationui.views

interface QueueCmpAdapter : FloatingTextCmpAdapter<Unit>
