/*
 * Element model that also exposes the selected feedback type as a nullable string.
 */
package com.welrolix.convesationui.structure.elements

interface FeedbackElementModel : ElementModel {

    val elemSelectedType: String?
}
