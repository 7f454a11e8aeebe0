/*
 * Volley error listener that ignores every error it receives without action.
 */
package one.cricket.app.news;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class NewsDetailsErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError volleyError) {


    }
}
