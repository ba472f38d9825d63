package com.welrolix.convesationui.structure.components

import com.welrolix.convesationui.bot.ElementReadout

/**
 * A text about to be read out, handed to the app's TTSReadAlterProvider. The app may change
 * readoutResult and hand the request back; readReqId ties the answer to the request.
 */
class ReadRequest(val readout: ElementReadout, val readReqId: String) {

    var readoutResult: String = readout.toReadout()
}
