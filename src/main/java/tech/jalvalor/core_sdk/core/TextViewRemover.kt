/*
 * Removes the first TextView among a container's direct children and logs any thrown error instead
 * of propagating it.
 */
package tech.jalvalor.core_sdk.core

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class TextViewRemover(private val container: ViewGroup) {

    fun remove() {
        try {
            var start = 0
            val length: Int = container.childCount
            while (start < length) {
                val textView: View = container.getChildAt(start)
                if (textView is TextView) {
                    container.removeView(textView)
                    // Stopping after one removal avoids reading indices that shifted once the
                    // child was removed.
                    break
                }
                start++
            }
        } catch (e: Throwable) {
            ErrorReporter.logError(
                e.stackTraceToString(),
                "REMOVE_AD_ATTR_EXCEPTION"
            )
        }
    }
}
