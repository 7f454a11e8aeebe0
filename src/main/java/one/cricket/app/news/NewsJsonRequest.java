/*
 * Sends a JSON body and adds an authorization header whose token is built by the adapter's
 * application object, so the adapter field must be set before Volley asks for the headers.
 */
package one.cricket.app.news;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

class NewsJsonRequest extends JsonObjectRequest {
    NewsDetailsAdapter adapter;

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    protected NewsJsonRequest() {
        super(null, null, null, null);
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap hashMap = new HashMap();
        hashMap.put("Content-Type", "application/json; charset=UTF-8");
        hashMap.put("authorization", NewsDetailsAdapter.getApp(this.adapter).buildShortToken());
        return hashMap;
    }
}
