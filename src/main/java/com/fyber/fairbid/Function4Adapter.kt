package com.fyber.fairbid

import kotlin.Function
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.FunctionAdapter

/**
 * Wraps a four-argument Kotlin function as a FunctionAdapter and delegates equality and hashing to
 * it, so two adapters around the same function compare equal and hash alike.
 */
internal class Function4Adapter(@JvmField val function: Function4<*, *, *, *, *>) : FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> {
        return this.function
    }

    override fun equals(other: Any?): Boolean {
        return other is Function4Adapter && this.getFunctionDelegate() == (other as FunctionAdapter).getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return this.getFunctionDelegate().hashCode()
    }
}
