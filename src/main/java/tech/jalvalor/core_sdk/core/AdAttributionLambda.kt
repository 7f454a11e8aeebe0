/*
 * Runs as a two-argument coroutine block that adds a small round label with the given text to a
 * view group. invoke makes a fresh instance through create, bound to the completion, and runs its
 * body at once. The body never suspends, logs any failure and returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tech.jalvalor.core_sdk.core

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

internal class AdAttributionLambda(
    val viewContext: Context,
    val group: ViewGroup,
    val text: String,
    continuation: Continuation<*>?
) :
    SuspendLambda(2, continuation as Continuation<Any?>?),
    Function2<Any?, Any?, Any?> {

    /**
     * Makes a fresh copy bound to the given continuation and runs its body at once. scope must be a
     * CoroutineScope.
     */
    override fun invoke(scope: Any?, completion: Any?): Any? =
        (create(
            scope as CoroutineScope,
            completion as Continuation<*>
        ) as AdAttributionLambda).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        try {
            val tv = TextView(viewContext).apply {
                text = this@AdAttributionLambda.text
                textSize = 5.0F
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    // Alpha 51 of 255 gives a black fill about 20% opaque.
                    setColor(Color.argb(51, 0, 0, 0))
                }
            }
            // Converts 7 dp to pixels for this display; at density 2.0 this gives 14 px, truncated
            // by toInt.
            val dimension =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0F, viewContext.resources.displayMetrics).toInt()
            val params = FrameLayout.LayoutParams(
                dimension, dimension, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            )
            // This touches the view tree, so it must run on the thread that owns group's views.
            group.addView(tv, params)
        } catch (e: Throwable) {
            ErrorReporter.logError(
                e.stackTraceToString(), "ADD_AD_ATTR_EXCEPTION"
            )
        }
        return Unit
    }

    /**
     * Copies the captured context, group and text into a new instance; the value argument is
     * unused.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return AdAttributionLambda(
            viewContext,
            group,
            text,
            completion as Continuation<Any>
        )
    }
}
