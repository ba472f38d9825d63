package com.welrolix.sdkcore.model

/**
 *  A model for an event rule
 *  @param eventName the event identifier
 *  @param isActive defaults true
 *  @param isReoccurring defaults true
 */
open class EventRule(val eventName : String, var isActive : Boolean = true, var isReoccurring : Boolean = true)
