package com.welrolix.sdkcore.model

/**
 * Marks a String that holds the status of a statement.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class StatementStatus
