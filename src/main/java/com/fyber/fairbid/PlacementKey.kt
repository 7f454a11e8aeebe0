/*
 * Placement id plus scope; equals compares references, not these values.
 */
package com.fyber.fairbid

internal class PlacementKey(val id: String, val scope: String)
