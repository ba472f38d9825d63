/*
 * Empty marker type for the manager's incoming and queued views.
 */
package com.garrilio.async

interface MessageSource<T> {}
