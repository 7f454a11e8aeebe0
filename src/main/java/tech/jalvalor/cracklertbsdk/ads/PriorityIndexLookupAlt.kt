/*
 * Looks up a file's type in the map held by the reference; unlisted types get Int.MAX_VALUE.
 */
package tech.jalvalor.cracklertbsdk.ads

import kotlin.jvm.internal.Ref
import tech.jalvalor.cracklertbsdk.vast.MediaFile

class PriorityIndexLookupAlt(
    private val mapRef: Ref.ObjectRef<Map<String, Int>>,
) : (MediaFile) -> Int {
    override fun invoke(file: MediaFile): Int = mapRef.element[file.type] ?: Int.MAX_VALUE
}
