/*
 * Read-only view of a carousel element: its type code plus a list of carousel items, which may be
 * null.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.nanoengine.channel.request.MultiAnswerItem

interface CarouselElementModel : IncomingElementModel {

    override val elemType: Int

    val elemCarouselItems: List<MultiAnswerItem>?
}
