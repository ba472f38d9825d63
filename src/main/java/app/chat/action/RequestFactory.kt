/*
 * Factory producing a FileUploader for a given NotificationScope; may return null.
 */
package app.chat.action

import com.welrolix.sdkcore.model.NotificationScope

interface RequestFactory {
    fun create(scopeType: NotificationScope): FileUploader?
}
