/*
 * Turns HTTP response callbacks into plain success or failure notifications to every registered
 * listener, while subclasses decide what counts as success.
 */
package com.fyber.fairbid

import com.fyber.fairbid.http.responses.ResponseHandler

internal abstract class ResponseDispatcher : ResponseHandler {
    
    val listeners = HashSet<ResponseListener>()
    
    override fun onError(
        statusCode: Int,
        headers: Map<String, List<String>>,
        body: Any?,
        message: String?
    ) {
        handleFailure(statusCode, body, message)
        listeners.forEach { it.onFailure() }
    }
    
    override fun onSuccess(
        statusCode: Int,
        headers: Map<String, List<String>>,
        body: Any?
    ) {
        // A reply that reaches onSuccess can still be reported to listeners as a failure, but
        // handleFailure runs only on the onError path.
        if (isSuccessful(statusCode, body))
            listeners.forEach { it.onSuccess() }
        else
            listeners.forEach { it.onFailure() }
    }
    
    abstract fun handleFailure(
        statusCode: Int,
        body: Any?,
        message: String?
    )
    
    abstract fun isSuccessful(statusCode: Int, body: Any?): Boolean
}
