/*
 * Volley JSON request whose headers carry a JSON content type and an authorization token from the
 * app reached through the activity field. activity must be set before Volley asks for headers, or
 * getAppFrom fails on null.
 */
package one.cricket.app.news;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

class NewsDetailsRequest extends JsonObjectRequest {
    NewsDetailsActivity activity;

    protected NewsDetailsRequest() {
        super(null, null, null, null);
    }

    @Override
    public Map getHeaders() {

        HashMap params = new HashMap();
        // A new map is built on each call, so the token is fetched fresh every time Volley
        // requests headers.
        params.put("Content-Type", "application/json; charset=UTF-8");
        params.put("authorization", NewsDetailsActivity.getAppFrom(activity).buildShortToken());
        return params;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }
}
