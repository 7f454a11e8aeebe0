/*
 * Detail screen for one news item. onCreate applies a dark theme and edge-to-edge layout, then
 * sets a black status bar and the banner settings of BaseActivity. It also stores the
 * NewsUpdatedData from the "news" extra in the static currentNews, which shareNews reads. The
 * share button sends the title and link as plain text, and back navigation plays a custom exit
 * animation.
 */
package one.cricket.app.news;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Explode;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.EdgeToEdge;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import one.cricket.app.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import one.cricket.app.MyApplication;
import one.cricket.app.StaticHelper;
import one.cricket.app.base.BaseActivity;
import one.cricket.app.utils.ads.AdUnits;

public class NewsDetailsActivity extends BaseActivity {
    /**
     * Static, so it is shared by all instances and keeps the last item opened until replaced.
     */
    public static NewsUpdatedData currentNews;
    /**
     * Computed when the activity object is constructed, before onCreate, from the native a()
     * result decoded as UTF-8 with newlines removed.
     */
    private final String decodedValue = new String(StaticHelper.decode(a()), Charset.forName("UTF-8")).replaceAll("\n", "");
    String authToken;
    String themeColor;
    FloatingActionButton fab;
    View backButton;
    private RecyclerView recyclerView;
    private MyApplication app;
    private List items = new ArrayList();
    /**
     * Mode 1 tints the share button with the app's down colour; any other value uses the theme's
     * secondary text colour.
     */
    private int colorMode = 1;
    HashMap timeLabels = new HashMap<>();

    /**
     * Static accessor letting NewsDetailsRequest reach the activity's MyApplication to build its
     * authorization header.
     */
    static MyApplication getAppFrom(NewsDetailsActivity activity) {
        return activity.getApp();
    }

    private void onShareClicked(View v) {
        this.shareNews();
    }

    private void onBackClicked(View v) {
        this.onBackPressed();
    }

    private void initLayout() {
    }

    private MyApplication getApp() {
        // Casts the Application on first use and caches it in app.
        if (app == null) {
            app = (MyApplication) getApplication();
        }
        return app;
    }

    public native String a();

    public void shareNews() {
        // Does nothing if no item was passed or the item has no NewsData.
        if (currentNews != null) {
            if (currentNews.getNews() != null) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The item's relative link is appended to a fixed site address; the shared text is
                // the title, a newline, then that address.
                String link = "https://app.example" + currentNews.getNews().getLink();
                share.putExtra(Intent.EXTRA_TEXT, currentNews.getNews().getTitle() + "\n" + link);
                startActivity(Intent.createChooser(share, "Choose an app"));
            }
        }
    }

    @Override
    public void reloadContent() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the custom animation replaces the default finish
        // transition.
        overridePendingTransition(R.anim.news_back_enter, R.anim.news_back_exit);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and edge-to-edge mode are set before super.onCreate so they apply when the
        // window and views are created.
        setTheme(R.style.ContentDarkTheme);
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);


        // Status bar styling failures are printed and ignored, so the screen still opens.
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));

        } catch (Exception e) {
            e.printStackTrace();
        }

        hostActivity = this;
        bannerContainer = findViewById(R.id.banner_ad_container);
        screenName = AdUnits.placementId3;
        pageId = "NewsDetailsBanner";
        bannerType = 2;
        analyticsType = 1;
        bannerContainer = findViewById(R.id.banner_ad_container);
        // Views are looked up only after this layout is set; findViewById is called again below
        // for that reason.
        setContentView(R.layout.activity_news_new);
        timeLabels.put(1, "just now");
        timeLabels.put(2, "seconds ago");
        timeLabels.put(3, "minutes ago");
        timeLabels.put(4, "hours ago");
        timeLabels.put(5, "days ago");

        getWindow().setExitTransition(new Explode());

        // The extra must be a NewsUpdatedData, or the cast fails; a missing extra leaves
        // currentNews null, which shareNews tolerates.
        currentNews = (NewsUpdatedData) getIntent().getSerializableExtra("news");
        recyclerView = findViewById(R.id.list_items);
        bannerContainer = findViewById(R.id.banner_ad_container);
        fab = findViewById(R.id.fab);
        backButton = findViewById(R.id.back_button);
        fab.setOnClickListener((v) -> onShareClicked(v));
        backButton.setOnClickListener((v) -> onBackClicked(v));

        if (colorMode == 1) {
            // getDownColor must return a colour string Color.parseColor accepts, or it throws
            // IllegalArgumentException.
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(getApp().getDownColor())));
        } else {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.liveSecondaryText, typedValue, true);
            int primaryColor = typedValue.data;
            fab.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
        }
        authToken = getApp().getUpColor();
        themeColor = getApp().getDownColor();
        initLayout();
    }

    /**
     * Sends http and https links to an external viewer with ACTION_VIEW, returning true so the
     * WebView doesn't load them itself; any other scheme returns false and stays in the WebView.
     */
    private class NewsWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
