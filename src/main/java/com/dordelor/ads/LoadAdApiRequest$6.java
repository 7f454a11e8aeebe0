/*
 * A Volley JSON object request that sends requestBody as the JSON body, with JSON content-type and
 * authorization headers built from the owning LoadAdApiRequest's authKey.
 */
package com.dordelor.ads;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class LoadAdApiRequest$6 extends JsonObjectRequest {

    JSONObject requestBody;

    LoadAdApiRequest loadAdApiRequest;

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("authorization", StaticAdHelper.getAuthorizationHeader(loadAdApiRequest.authKey));
        return headers;
    }

    @Override
    public byte[] getBody() {
        // getBytes without a charset uses the platform default, which is UTF-8 on Android and
        // matches the declared charset.
        return requestBody.toString().getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    protected LoadAdApiRequest$6() {
        super(null, null, null, null);
    }
}
