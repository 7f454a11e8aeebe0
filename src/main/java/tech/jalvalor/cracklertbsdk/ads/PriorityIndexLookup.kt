/*
 * Returns the referenced map's rank for a media file's type, or Int.MAX_VALUE when absent.
 */
package tech.jalvalor.cracklertbsdk.ads

import kotlin.jvm.internal.Ref
import tech.jalvalor.cracklertbsdk.vast.MediaFile

class PriorityIndexLookup(
    private val mapRef: Ref.ObjectRef<Map<String, Int>>,
) : (MediaFile) -> Int {
    override fun invoke(file: MediaFile): Int = mapRef.element[file.type] ?: Int.MAX_VALUE
}
