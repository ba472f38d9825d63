/*
 * Combines the engine's configuration contracts with UI defaults. Text and timestamp styles fall
 * back to empty configs, and implementers must supply readmoreThreshold. The date stamp format
 * factory is chosen by whether a context is given.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import com.welrolix.convesationui.structure.DateStampFormatter
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.nanoengine.model.configuration.DatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.DefaultDatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.FeedbackConfigurationProvider
import com.welrolix.nanoengine.model.configuration.TextStyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

interface UIConfigurationProvider: ConfigurationProvider, FeedbackConfigurationProvider, ChatConfiguration{

    fun textStyle(): TextStyleConfig = TextStyleConfig.empty()

    fun timeStampStyle(): TimestampStyle = TimestampStyle.empty()

    val readmoreThreshold: Int

    /**
     * With a context this returns a DateStampFormatter built on it; a null context yields a
     * DefaultDatestampFormatFactory instead.
     */
    fun datestampFormatFactory(context: Context? = null): DatestampFormatFactory
        = context?.let { DateStampFormatter(context) } ?: DefaultDatestampFormatFactory()
}
