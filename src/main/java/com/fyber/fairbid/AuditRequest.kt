/*
 * Pairs a mediation request's ad type and placement id with a future that receives the audit
 * result.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.request.MediationRequest

internal class AuditRequest(
        mediationRequest: MediationRequest,
        val auditResultFuture: SettableFuture<AuditResult>
) : AppConfigStore(mediationRequest.adType, mediationRequest.placementId)
