/*
 * Wraps an SdkError so it can be thrown and caught.
 */
package com.welrolix.sdkcore.utils

class ErrorException(val error: SdkError): Exception()
