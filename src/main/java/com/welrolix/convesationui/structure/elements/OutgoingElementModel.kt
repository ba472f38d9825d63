package com.welrolix.convesationui.structure.elements

/**
 * Model for outgoing elements: the user's own messages and uploads.
 */
interface OutgoingElementModel : ElementModel
