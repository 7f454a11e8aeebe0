/*
 * Runs getprop for debug.<property> and returns the first line of output, or null on any failure.
 */
package com.fyber.fairbid

object SystemPropertyReader {

    fun getDebugProperty(property: String): String? {
        return try {
            Runtime.getRuntime()
                .exec("getprop debug.$property")
                .inputStream
                .bufferedReader()
                .readLine()
        } catch (t: Throwable) {
            null
        }
    }

}
