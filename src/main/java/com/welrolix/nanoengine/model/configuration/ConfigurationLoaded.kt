/*
 * Completion callback that receives a DataResult wrapping a Boolean.
 */
package com.welrolix.nanoengine.model.configuration

import com.welrolix.sdkcore.utils.Completion
import com.welrolix.sdkcore.utils.DataResult

interface ConfigurationLoaded : Completion<DataResult<Boolean>>
