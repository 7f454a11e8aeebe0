/*
 * Creates an empty list that allows null elements and is wrapped so single calls are synchronized.
 */
package tech.jalvalor.core_sdk.core

import java.util.Collections

internal fun <T: Any> newSynchronizedList(): MutableList<T?> {
    return Collections.synchronizedList(ArrayList<T?>())
}
