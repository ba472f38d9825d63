/*
 * Fallbacks for UploadsCmpAdapter notification settings: the getter always reports false and each
 * setter ignores its arguments.
 */
package com.welrolix.convesationui.views

import com.welrolix.nanoengine.model.configuration.TextStyleConfig

fun defaultGetShowNotifications(adapter: UploadsCmpAdapter) = false

fun defaultNotificationsGravity(adapter: UploadsCmpAdapter, gravity: Int) {}

fun defaultNotificationsTextStyle(adapter: UploadsCmpAdapter, styleConfig: TextStyleConfig) {}

fun defaultSetShowNotifications(adapter: UploadsCmpAdapter, show: Boolean) {}
