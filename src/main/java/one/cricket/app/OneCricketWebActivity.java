/*
 * Shows one web page in a full-screen WebView, under an activity style taken from stored
 * preferences, with a close button. onCreate picks the theme, inflates the layout with the WebView
 * hidden behind a progress bar, fills the shared header map and passes the intent's URL to
 * loadWebPage. The WebViewClient reveals the page when loading finishes and sends the same headers
 * with every URL it reloads. Back walks the WebView history before leaving.
 */
package one.cricket.app;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import one.cricket.app.base.BaseActivity;

public class OneCricketWebActivity extends BaseActivity{
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Set when a page starts loading and never cleared, so onPageFinished reveals the WebView only
     * after some load has actually begun.
     */
    private boolean pageLoaded = false;
    private MyApplication myApplication;
    private int currentTheme;
    private MyApplication getMyApplication(){
        if (myApplication == null){
            myApplication = (MyApplication)getApplication();
        }
        return myApplication;
    }

    /**
     * Lets the window paint its own status bar background in a transparent colour without
     * translucency; from API 23 it also asks for dark status bar icons.
     */
    private void setupWindowFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.full_transparent));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

	private void loadWebPage(String url){
        webView.setBackgroundColor(ContextCompat.getColor(OneCricketWebActivity.this, R.color.bg2));
        webView.setScrollbarFadingEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Ubuntu Chromium/37.0.2062.94 Chrome/37.0.2062.94 Safari/537.36");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollContainer(false);
        webView.canGoBack();
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageLoaded) {
                    webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageLoaded = true;
            }

                @Override
                public boolean shouldOverrideUrlLoading (final WebView webView, String url){
                    webView.loadUrl(url, extraHeaders);
                    return false;
                }
        });

        webView.loadUrl(url, extraHeaders);
    }

    /**
     * The field initializer runs at construction, so the map exists before onCreate fills it and
     * calls loadWebPage, even though it is declared below that method.
     */
    private final Map extraHeaders = new HashMap<>();

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history and closes the activity only when no
        // earlier page remains.
        if (webView.canGoBack()){
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        this.currentTheme = ((MyApplication)getApplication()).getExtrasPrefs().getInt("currentTheme", 0);
        // A themeSetting of 0, which is also the default, means follow StaticHelper's default
        // theme, and that value overwrites the stored currentTheme.
        if (((MyApplication)getApplication()).getExtrasPrefs().getInt("themeSetting", 0) == 0){
            this.currentTheme = StaticHelper.getDefaultTheme(this);
            getMyApplication().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }
        // 1 selects the dark action bar style and 0 the base style; any other value falls back to
        // the default theme. This runs before the layout is inflated so the style applies to it.
        if(currentTheme == 1){
			setTheme(R.style.Base_AppTheme_DarkActionBar);
		}else if(currentTheme == 0){
			setTheme(R.style.Base_AppTheme);
		}else{
			if (StaticHelper.getDefaultTheme(this) == 0) {
                setTheme(R.style.Base_AppTheme);
            } else {
                setTheme(R.style.Base_AppTheme_DarkActionBar);
            }
        }
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_cricket_web_layout);
        webView = findViewById(R.id.one_cricket_web);
        progressBar = findViewById(R.id.one_cricket_progress);
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        setupWindowFlags();
        // A missing one_cricket_url extra yields an empty URL.
        String url = getIntent().hasExtra("one_cricket_url") ? getIntent().getStringExtra("one_cricket_url"): "";
        // The theme header is "Light" when currentTheme is 1 and "Dark" for any other value.
        extraHeaders.put("theme", (currentTheme == 1 ? "Light": "Dark"));
        extraHeaders.put("platform", "android-oc");

        loadWebPage(url);
        setupCloseButton();
    }

    /**
     * Nothing is reloaded here; the page is left as it is.
     */
    @Override
    public void reloadContent() {

    }

    private void setupCloseButton() {
        findViewById(R.id.one_cricket_web_back_b).setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View v) {
        finish();
    }
}
