/*
 * Bundles background and main-thread handlers with a source list; status starts as
 * PlacementSearchTask.EMPTY.
 */
package com.fyber.fairbid

import android.os.Handler

internal class ViewModelHolder(
    val backgroundHandler: Handler,
    val mainThreadHandler: Handler,
    val sourceList: List<*>
) {
    var status = PlacementSearchTask.EMPTY
}
