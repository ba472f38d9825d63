/*
 * Marker interface for system message models; it adds nothing to ElementModel.
 */
package com.welrolix.convesationui.structure.elements

interface SystemMessageElementModel : ElementModel
