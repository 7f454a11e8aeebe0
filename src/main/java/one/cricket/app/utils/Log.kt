/*
 * Forwards info, debug, error and warning messages to android.util.Log, but only while the enabled
 * flag is true.
 */
package one.cricket.app.utils

object Log {

    /**
     * Fixed at false, so every method here currently logs nothing.
     */
    private val enabled = false

    @JvmStatic
    fun info(tag: String, string: String) {
        if (enabled) android.util.Log.i(tag, string)
    }
    @JvmStatic
    fun debug(tag: String, string: String) {
        if (enabled) android.util.Log.d(tag, string)
    }
    @JvmStatic
    fun error(tag: String, string: String) {
        if (enabled) android.util.Log.e(tag, string)
    }
    @JvmStatic
    fun warning( tag: String, string: String,  e:Throwable?) {
        if (enabled) android.util.Log.w(tag, string, e)
    }
}
