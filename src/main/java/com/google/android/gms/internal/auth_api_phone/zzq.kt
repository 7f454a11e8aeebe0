/*
 * Builder the Api framework calls to create the zzae client, passing context, looper, client
 * settings and both connection callbacks straight through, while the NoOptions argument is
 * accepted but not used.
 */
package com.google.android.gms.internal.auth_api_phone

import android.content.Context
import android.os.Looper
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.internal.ConnectionCallbacks
import com.google.android.gms.common.api.internal.OnConnectionFailedListener
import com.google.android.gms.common.internal.ClientSettings

internal class zzq : Api.AbstractClientBuilder<zzae, Api.ApiOptions.NoOptions>() {
    /**
     * Each call builds a new zzae instance.
     */
    override fun buildClient(context: Context, looper: Looper, clientSettings: ClientSettings, options: Api.ApiOptions.NoOptions, connectionCallbacks: ConnectionCallbacks, onConnectionFailedListener: OnConnectionFailedListener): zzae =
            zzae(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener)
}
