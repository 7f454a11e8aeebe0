/*
 * Customizes a Volley JSON object request for the news details screen. It sends a JSON content
 * type and an authorization header whose token is built by the activity's app object.
 */
package one.cricket.app.news;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

class NewsDetailsActivity$5 extends JsonObjectRequest {
    NewsDetailsActivity activity;

    protected NewsDetailsActivity$5() {
        super(null, null, null, null);
    }

    @Override
    public Map<String, String> getHeaders()
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        // The token is rebuilt on each header request, so activity must be assigned before the
        // request is sent.
        headers.put("authorization", NewsDetailsActivity.getAppFrom(activity).buildAuthToken());

        return headers;
    }

    @Override
    public String getBodyContentType()
    {
        return "application/json; charset=utf-8";
    }
}
