package app.config

/**
 * Only domain is normalised; environment is kept as passed, even when blank.
 */
class ServerConfig(val environment: String, domain: String) {

    // A blank domain falls back to "com"
    val domain: String = domain.takeIf { !it.isBlank() } ?: "com"
}
