/*
 * Opt-in answers carrying 1 for yes and 0 for no; unlike its neighbours, this enum has no
 * serialized-name annotations.
 */
package ctt.uk.co.api.zaltevel.rest.models.data.enums

enum class OptInChoice(val value: Int) {
    YES_PLEASE(1),
    NO_THANKS(0)
}
