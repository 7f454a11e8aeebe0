/*
 * Base callback for API requests: an optional onStart hook, then either an error or a typed
 * response.
 */
package com.dordelor.ads;

import com.android.volley.VolleyError;

public abstract class ApiRequestCallback<T> {
    public void onStart() {
    }
    public abstract void onError(VolleyError error);
    public abstract void onResponse(T response);
}
