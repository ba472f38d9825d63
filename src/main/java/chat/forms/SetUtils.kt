/*
 * Adds the string to the set only when it is non-null and not blank.
 */
package chat.forms

fun MutableSet<String>.addIfNotBlank(str: String?) {
    str?.takeUnless { it.isBlank() }?.run { this@addIfNotBlank.add(this) }
}
