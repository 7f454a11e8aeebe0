package com.fyber.fairbid.mediation.abstr

import com.fyber.fairbid.StartFailureReason

/**
 * Exception thrown by an adapter
 * @property message a descriptive message about the error, by default the reason's description
 * @property reason the reason for the failure
 */
class AdapterException @JvmOverloads constructor(
    val reason: StartFailureReason,
    override val message: String = reason.description
) : Exception(message)
