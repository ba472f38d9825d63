/*
 * Pairs a language name with the ChatForm loaded for it.
 */
package chat.forms

open class LanguageEntry(val language: String, val form: ChatForm?)
