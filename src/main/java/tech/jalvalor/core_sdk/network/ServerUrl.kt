package tech.jalvalor.core_sdk.network

/**
 * Where the mediation, ad and RTB servers are: the system property "crackle.server.url" (for instance a
 * local stand-in served by a test), this machine by default. Each endpoint keeps its path.
 */
object ServerUrl {
    const val PROPERTY = "crackle.server.url"

    val base: String
        get() = (System.getProperty(PROPERTY) ?: "http://127.0.0.1:8080").trimEnd('/')

    fun of(path: String): String = base + path
}
