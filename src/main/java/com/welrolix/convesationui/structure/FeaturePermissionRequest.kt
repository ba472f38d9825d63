/*
 * Wraps a feature permission in an action request; the callback receives true only for a true
 * result, and false for false or null.
 */
package com.welrolix.convesationui.structure

import app.chat.action.ActionRequest

class FeaturePermissionRequest(featurePermission: FeaturePermission, callback: ((success : Boolean)-> Unit)? = null):
    ActionRequest<FeaturePermission, Boolean>("featurePermissionRequest", featurePermission,
        callback?.let { onResult -> { granted: Boolean? -> onResult(granted == true) } })
