/*
 * Holds an IncomingCallRetrieverRequest and, when the remote call runs, forwards it to the
 * client's service.
 */
package com.google.android.gms.internal.auth_api_phone

import com.google.android.gms.auth.api.phone.IncomingCallRetrieverRequest
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.tasks.TaskCompletionSource

internal class zzn(val request: IncomingCallRetrieverRequest) : RemoteCall<zzae, TaskCompletionSource<String?>> {
    /**
     * The completion source is wrapped in zzo and passed with the request; casting the service to
     * zzh throws if it is another type.
     */
    override fun accept(client: zzae, taskCompletionSource: TaskCompletionSource<String?>) {
        (client.service as zzh).zzc(zzo(taskCompletionSource), request)
    }
}
