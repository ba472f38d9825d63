package chat.forms

/**
 * The upload server's answer to a file upload request: where to send the file, and the token that
 * registers it afterwards.
 */
class FormConstants {
    val uploadUrl: String? = null
    val token: String? = null
}

const val PREFIX_CHAT = "api#chat#"
/**
 * NPS score range labels for 1-3, 4-6 and 7-9.
 */
const val NPS_1_3 = "label#1-3"
const val NPS_4_6 = "label#4-6"
const val NPS_7_9 = "label#7-9"
const val FIELD_NPS = "nps"
const val FIELD_NPS_NOT_LIKELY = "nps_not_likely"
const val FIELD_EMBED_HOST = "embed_host"
