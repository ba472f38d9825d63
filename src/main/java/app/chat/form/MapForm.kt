/*
 * Form built from an existing key-to-field map.
 */
package app.chat.form

internal class MapForm(map: MutableMap<String, FormField>) : FormBase(map)
