/*
 * Adapter exception that names the pmnId lacking a programmatic adapter and is tagged with
 * FallbackReason.PMN.
 */
package com.fyber.fairbid

class PmnAdapterNotFoundException(pmnId: String) :
    AdapterException2(
        "The programmatic adapter for `$pmnId` could not be found",
        FallbackReason.PMN
    )
