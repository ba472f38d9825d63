/*
 * Turns incoming data into a readout through the optional parser, then lets readAlter offer a
 * replacement read request before the original text is used. A launched job waits for that reply.
 * lastId ties each reply to the newest request: every parse cancels the previous job and id first.
 * If no accepted reply arrives within alterWaitTimeout, the original readout is delivered instead.
 */
package com.welrolix.convesationui.structure.components

import com.welrolix.accessibility.voice.engines.textToSpeech.AsyncParser
import com.welrolix.convesationui.bot.ElementReadout
import com.welrolix.sdkcore.model.Parser
import com.welrolix.sdkcore.utils.IdAndTimeGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TtsReadParser: AsyncParser {

    /**
     * When this is null, or it returns null, parse does nothing and never calls the callback.
     */
    var parser: Parser<Any, ElementReadout?>? = null
    /**
     * Gets the request and a reply function. A reply counts only if it is non-null and its
     * readReqId still equals lastId; its readoutResult is then delivered in place of the original
     * text.
     */
    var readAlter: ((ReadRequest, ReadRequest?.()->Unit) -> Unit)? = null

    /**
     * Milliseconds the job waits for an accepted reply before falling back to the original
     * readout.
     */
    internal var alterWaitTimeout: Long = 20000L

    /**
     * Replaced on every launched readout, so cancelJob only reaches the most recent one.
     */
    internal var readoutJob: Job = Job()
    /**
     * An empty value means nothing is pending; isSame rejects blank ids, so replies that arrive
     * after a cancel or fallback are dropped.
     */
    internal var lastId: String = ""

    internal fun cancelJob() {
        readoutJob.cancel()
        lastId = ""
    }

    /**
     * Both conditions must hold: a blank current id never matches, even against an equal blank id.
     */
    internal fun isSame(current: String, id: String?): Boolean {
        return current == id && current.isNotBlank()
    }

    fun cancel() {
        cancelJob()
    }

    override fun parse(data: Any, callback: (String) -> Unit) {
        parser?.parse(data)?.let { parsedText ->

            cancelJob()

            readAlter?.let { executor ->

                executor.takeIf { !parsedText.isEmpty() }?.let {

                    // Identifies this request; every reply and the fallback check compare against
                    // it.
                    lastId = IdAndTimeGenerator.syncedCurrentTimeMillis().toString()

                    readoutJob = GlobalScope.launch(Dispatchers.Main) {

                        val readRequest = ReadRequest(parsedText, lastId)

                        executor.invoke(readRequest) readAlteration@ {
                            // An accepted reply clears lastId and cancels the job, so the delayed
                            // fallback below neither runs nor matches.
                            this?.takeIf { isSame(lastId, it.readReqId) }?.let { alteredReadRequest ->
                                cancelJob()
                                callback(alteredReadRequest.readoutResult)
                            }
                        }

                        delay(alterWaitTimeout)

                        // no altered readout arrived in time: read the original text
                        if(isSame(lastId, readRequest.readReqId)) {
                            // Cleared before delivering, so a reply that arrives later fails
                            // isSame and is ignored.
                            lastId = ""
                            callback(parsedText.toReadout())
                        }
                    }

                    // Skips the immediate delivery below, because the job now owns delivery.
                    return
                }
            }
            // Reached when readAlter is null or the parsed readout is empty, so the text is read
            // at once with no wait.
            callback(parsedText.toReadout())
        }
    }
}
