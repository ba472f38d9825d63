/*
 * Carries an optional status code through coroutine cancellation so the cancelled job can record
 * it.
 */
package com.garrilio.async

class CancellationStatusException(val status : Int?, msg : String) : java.util.concurrent.CancellationException(msg)
