/*
 * Exposes the feedback settings a configuration provides.
 */
package com.welrolix.nanoengine.model.configuration

interface FeedbackConfigurationProvider {
    val feedbackConfig: FeedbackSettings
}
