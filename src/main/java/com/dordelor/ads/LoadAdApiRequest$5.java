/*
 * Passes a Volley request error on unchanged to the stored callback's onError.
 */
package com.dordelor.ads;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoadAdApiRequest$5 implements Response.ErrorListener {

    JsonObjectApiRequestCallback callback;

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError(error);
    }

}
