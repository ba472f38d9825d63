/*
 * Adds a settable end-of-speech silence timeout to the input controllers handler contract.
 */
package com.welrolix.convesationui.structure.providers

interface ReadoutInputControllersHandler: InputControllersHandler {

    var endSpeechSilenceTimeout: Int
}
