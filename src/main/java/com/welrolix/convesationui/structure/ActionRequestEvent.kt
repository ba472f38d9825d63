/*
 * Event named actionRequest that carries a callback taking a possibly null AccountSessionListener.
 */
package com.welrolix.convesationui.structure

import com.welrolix.convesationui.structure.handlers.AccountSessionListener
import com.welrolix.sdkcore.utils.Event

class ActionRequestEvent(val listenerInvoke: (AccountSessionListener?) -> Unit): Event("actionRequest")
