/*
 * A ViewHolder that exposes a mutable, nullable UIElementController property.
 */
package com.welrolix.convesationui.views.carousel

import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.ViewHolder

interface ElementControlledViewHolder : ViewHolder {

    var elementController : UIElementController?
}
