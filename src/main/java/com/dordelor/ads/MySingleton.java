/*
 * Holds one Volley request queue and one WebView for the whole process, created lazily by the
 * first getInstance call. The WebView is built on a MutableContextWrapper, so setBaseContext can
 * point it at another context without recreating it. destroyWebView releases it, and the next
 * getWebView builds a fresh one.
 */
package com.dordelor.ads;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MySingleton {
    private static MySingleton instance;
    private final Context appContext;
    private RequestQueue requestQueue;
    private MutableContextWrapper contextWrapper;
    private WebView webView;


    /**
     * Keeps the first caller's context for the wrapper and WebView, while the queue uses its
     * application context. A WebView that fails to build here is left null and retried on the next
     * getWebView.
     */
    private MySingleton(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
        contextWrapper = getContextWrapper();
        try {
            webView = getWebView();
        } catch (Exception e) {
            webView = null;
        }

    }

    /**
     * Synchronized so concurrent first calls create only one instance; later calls ignore their
     * context argument.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new MySingleton(context);
        }
        return instance;
    }

    public void addToRequestQueue(Request req) {
        getRequestQueue().add(req);
    }

    public MutableContextWrapper getContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = new MutableContextWrapper(appContext);
        }
        return contextWrapper;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public WebView getWebView() {
        if (webView == null) {
            webView = new WebView(getContextWrapper());
        }
        return webView;
    }

    public void destroyWebView() {
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
    }

    public void setBaseContext(Context baseContext) {
        getContextWrapper().setBaseContext(baseContext);
    }
}
