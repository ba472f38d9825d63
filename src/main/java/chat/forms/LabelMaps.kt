/*
 * Holds an optional map of labels alongside an optional map of defaults.
 */
package chat.forms

class LabelMaps(var labels: Map<String, String>?, val defaults: Map<String, String>?)
