/*
 * Callbacks reporting post-chat form submission outcomes and unavailability-form submission.
 */
package app.chat.form

interface FormCallback {
    fun onPostChatSubmitted(postChatForm: FormBase)
    fun onPostChatFailed(postChatForm: FormBase, term: Int, message: String)
    fun onUnavailabilitySubmitted(term: Int?, message: String?)
}
