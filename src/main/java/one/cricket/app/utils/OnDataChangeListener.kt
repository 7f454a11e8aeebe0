/*
 * Callback with no arguments, letting a receiver be told that data changed.
 */
package one.cricket.app.utils

interface OnDataChangeListener {
    fun onDataChanged()
}
