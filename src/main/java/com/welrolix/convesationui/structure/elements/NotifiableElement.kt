/*
 * Abstract system-message element that also implements Notifiable, so it can receive notification
 * events along with a dispatcher.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.sdkcore.model.SearchResult
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.NotificationEvent
import com.welrolix.sdkcore.utils.Notifiable

abstract class NotifiableElement(type: Int = ChatElement.SystemMessageElement,
                             statement: SearchResult,
) : SystemMessageElement(type, statement), Notifiable {

    /**
     * Does nothing by default; subclasses override it to react.
     */
    override fun onNotify(notification: NotificationEvent, dispatcher: DispatchContinuation) {}
}
