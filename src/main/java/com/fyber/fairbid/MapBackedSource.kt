/*
 * Abstract CustomParams source holding an untyped map for subclasses.
 */
package com.fyber.fairbid

abstract class MapBackedSource(
    val map: Map<*, *>
) : CustomParams
