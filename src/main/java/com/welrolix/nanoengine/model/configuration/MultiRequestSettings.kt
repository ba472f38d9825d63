/*
 * Holds the single nullable enableMultiRequest flag.
 */
package com.welrolix.nanoengine.model.configuration

class MultiRequestSettings(var enableMultiRequest: Boolean? = null)
