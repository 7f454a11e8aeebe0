/*
 * Ignores Volley request errors; the handler does nothing, so the screen stays unchanged.
 */
package one.cricket.app.news;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class NewsDetailsActivity$4 implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error)
    {}
}
