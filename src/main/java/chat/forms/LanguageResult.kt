/*
 * A LanguageEntry that also carries an SdkError when the change failed.
 */
package chat.forms

import com.welrolix.sdkcore.utils.SdkError

class LanguageResult(language: String, form: ChatForm?, val error: SdkError?): LanguageEntry(language, form)
