package config

/** The back-end environments the app is built for. */
enum class Environment(val environment: String) {
    PRODUCTION("prod"),
    STAGE("stage")
}
