/*
 * Generic "actionRequest" event carrying an action name, optional details of type D, and a
 * callback that receives an R.
 */
package app.chat.action

open class ActionRequest<D, R>(var action: String, var details: D? = null, var callback: ((R?) -> Unit)? = null):
    com.welrolix.sdkcore.utils.Event("actionRequest") {
    companion object {
        const val FeaturePermissionRequest = "featurePermissionRequest"
        const val FetchRecordingsRequest = "fetchRecordingsRequest"
    }
}
