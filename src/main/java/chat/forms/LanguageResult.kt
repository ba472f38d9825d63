package chat.forms

import com.welrolix.sdkcore.utils.h_2

/**
 * Adds the error from a language change; the form is null whenever the error is set.
 */
class LanguageResult(language: String, form: ChatForm?, val error: h_2?): LanguageEntry(language, form)
