/*
 * A Volley JsonObjectRequest subclass whose l() sends the strings in ids as the JSON body
 * {"adArray":[{"id":...},...]}, and whose q() adds a JSON Content-Type and an authorization header
 * built by StaticAdHelper.getAuthorizationHeader.
 */
package com.dordelor.ads.adunitcaching;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dordelor.ads.StaticAdHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdUnitCacheRequest$1 extends JsonObjectRequest {
    /**
     * Must be set before l() runs, because iterating a null list throws NullPointerException; each
     * element is cast to String.
     */
    ArrayList ids;

    @Override
    public byte[] l() {
        JSONObject dataObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Example: ids ["a","b"] gives {"adArray":[{"id":"a"},{"id":"b"}]}. An empty list gives
        // {"adArray":[]}.
        for (Object item :
                ids) {
            String id = (String) item;
            try {
                JSONObject object = new JSONObject();
                object.put("id", id);
                jsonArray.put(object);
            } catch (JSONException e) {

            }
        }
        try {
            dataObject.put("adArray", jsonArray);
        } catch (JSONException e) {
        }
        // getBytes() with no argument encodes with the platform default charset.
        return dataObject.toString().getBytes();
    }

    @Override
    public String m() {
        return "application/json; charset=utf-8";
    }

    @Override
    public Map q() {
        Map params = new HashMap();
        params.put("Content-Type", "application/json; charset=UTF-8");
        params.put("authorization", StaticAdHelper.getAuthorizationHeader("AUTH_SECRET_PLACEHOLDER"));
        return params;
    }

    protected AdUnitCacheRequest$1() {
        // All four super arguments are null, so the method, URL, body and listeners are left unset
        // by this constructor.
        super(null, null, null, null);
    }
}
