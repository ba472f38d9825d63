/*
 * Empty SpeechedTextListener whose callbacks all fall back to the interface's defaults.
 */
package com.welrolix.accessibility.voice.recognizer

import com.welrolix.accessibility.voice.SpeechedTextListener

class DefaultSpeechedTextListener: SpeechedTextListener
