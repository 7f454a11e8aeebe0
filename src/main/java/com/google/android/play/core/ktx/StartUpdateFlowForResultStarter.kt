/*
 * Adapts IntentSenderForResultStarter to a Fragment, so an intent sender launched through it
 * returns its result to that fragment's onActivityResult.
 */
package com.google.android.play.core.ktx

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.play.core.common.IntentSenderForResultStarter

private class StartUpdateFlowForResultStarter : IntentSenderForResultStarter {

    /**
     * Must be assigned before startIntentSenderForResult runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragment: Fragment

    override fun startIntentSenderForResult(
        intentSender: IntentSender,
        requestCode: Int,
        intent: Intent?,
        flagsMask: Int,
        flagsValues: Int,
        extraFlags: Int,
        options: Bundle?
    ) {
        fragment.startIntentSenderForResult(
            intentSender,
            requestCode,
            intent,
            flagsMask,
            flagsValues,
            extraFlags,
            options
        )
    }
}
