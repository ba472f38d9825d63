/*
 * Describes a feedback view that shows options, a label and a chosen value, and reports picks to a
 * listener; every setter has an empty default body, so implementers override only what they
 * render.
 */
package com.welrolix.convesationui.structure.feedback

import com.welrolix.convesationui.structure.ViewContainer
import com.welrolix.nanoengine.model.configuration.TextStyleConfig

interface FeedbackUIAdapter : ViewContainer{

    fun setOptions(feedbackOption: List<Pair<String, FeedbackOption>>) {}
    fun setFeedback(feedback: String) {}
    fun setListener(listener: FeedbackListener) {}
    fun setLabel(label: String) {}
    fun setStyleConfig(styleConfig : TextStyleConfig){}
}
