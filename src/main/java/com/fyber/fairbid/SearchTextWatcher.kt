package com.fyber.fairbid

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * For handling text watching for the search placement Edit Text
 */
class SearchTextWatcher(
        val editText: EditText,
        /**
         * Executor for executing query operations
         */
        val filteringExecutor: FilteringExecutor,

        val callback: FilterCallback

) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        // No action
    }

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        // No action
    }

    /**
     * Debounces filtering. Each edit cancels the pending filter and schedules a new one 1000 ms
     * later, so filtering runs only after a one-second pause, using the field's current text.
     */
    override fun afterTextChanged(editable: Editable) {
        val executor = filteringExecutor
        val term = editText.text.toString()
        // Restart the delayed filtering with the latest term
        executor.handler.removeCallbacks(executor.pendingFilter)
        val task = FilterTask(executor.items, term, callback, executor.executor)
        executor.pendingFilter = task
        executor.handler.postDelayed(task, 1000L)
    }
}
