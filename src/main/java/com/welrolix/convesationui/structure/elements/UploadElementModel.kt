/*
 * Module-internal model for upload elements that defaults the file type to DEFAULT and the size to
 * 0 unless an implementer overrides them.
 */
package com.welrolix.convesationui.structure.elements

internal interface UploadElementModel : ElementModel {

    val elemFileType: String?
        get() = "DEFAULT"
    val elemSize: Int
        get() = 0

}
