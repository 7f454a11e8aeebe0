/*
 * Helpers that read streams or gunzip bytes into strings, all decoding with the platform default
 * charset.
 */
package com.fyber.fairbid

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream

internal object StreamUtils {

    /**
     * A null stream yields an empty string; otherwise the stream is read in 1024-byte chunks until
     * -1 and is left open for the caller.
     */
    fun readToString(inputStream: InputStream?): String {
        val baos = ByteArrayOutputStream()
        inputStream?.run {
            val buffer: ByteArray = ByteArray(1024)
            var read: Int
            while (inputStream.read(buffer, 0, buffer.size).also { read = it } != -1) {
                baos.write(buffer, 0, read)
            }
        }

        baos.close()
        return String(baos.toByteArray())
    }

    /**
     * Closes the stream and appends a newline after every line, so lines a and b separated by CRLF
     * become "a\nb\n".
     */
    fun InputStream.readLinesToString(): String {
        val result = StringBuilder()
        BufferedReader(InputStreamReader(this)).use {
            it.lineSequence().forEach { line ->
                result.append(line).append("\n")
            }
        }
        return result.toString()
    }

    /**
     * GZIPInputStream throws an IOException when the data is not valid GZIP; use still closes the
     * stream in that case.
     */
    fun gunzipToString(data: ByteArray): String {
        val bais = ByteArrayInputStream(data)
        val baos = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        GZIPInputStream(bais).use { gzipStream ->
            var readBytes: Int
            while (gzipStream.read(buffer, 0, 1024).also { readBytes = it } != -1) {
                baos.write(buffer, 0, readBytes)
            }
        }
        return String(baos.toByteArray())
    }
}
