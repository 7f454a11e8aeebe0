/*
 * Immutable pairing of an integer error code with its message, compared by value.
 */
package com.fyber.fairbid

public data class ErrorConfiguration(
    val errorCode: Int,
    val errorMessage: String
)
