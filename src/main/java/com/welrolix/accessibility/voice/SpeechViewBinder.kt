/*
 * Abstract base holding a context plus optional action and output views; bindOutputView returns
 * the binder itself so calls can be chained.
 */
package com.welrolix.accessibility.voice

import android.content.Context
import android.view.View
import android.widget.TextView

abstract class SpeechViewBinder protected constructor(protected var context: Context)  {
    protected var actionView: View? = null
    protected var textView: TextView? = null

    fun bindOutputView(textView: TextView): SpeechViewBinder {
        this.textView = textView
        return this
    }
}
