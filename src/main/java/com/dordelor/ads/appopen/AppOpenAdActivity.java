/*
 * Full-screen app-open ad: onCreate reads an AppOpenAdData from the "data" intent extra, shows the
 * app's icon and name, then showAd logs a shown impression (type 2), applies frequency capping and
 * fills the container with an image, GIF, Lottie, web or video view, chosen by mediaType 1 to 5.
 * Clicks log a type 3 impression, call onAdDismissed on the static callback and open clickUrl in
 * an ACTION_VIEW intent. Closing is gated by canClose, which onResume sets. onDestroy reports
 * onAdShown, clears the static callback and releases the video player, while onStop and onResume
 * pause and resume playback through the paused flag.
 */
package com.dordelor.ads.appopen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.dordelor.ads.FrequencyCapping;
import com.dordelor.ads.JsonObjectApiRequestCallback;
import com.dordelor.ads.LogImpressionRequest;
import com.dordelor.ads.MySingleton;
import com.dordelor.ads.R;

import java.io.ByteArrayInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOpenAdActivity extends AppCompatActivity {

    /**
     * Static, so it is shared with whatever code starts this activity. Click paths call
     * onAdDismissed on it, and onDestroy calls onAdShown and then nulls it, so one callback serves
     * a single display.
     */
    public static ParthFullScreenContentCallback callback;
    private long delayMillis = 5000;
    private AppOpenAdData adData;
    private RelativeLayout container;
    private long startTime = 0L;
    /**
     * Used by the video branch so the playback-ended listener can show the poster again. The image
     * and GIF branches declare locals with the same names, which leave these fields untouched.
     */
    private ImageView imageView = null;
    private SimpleDraweeView draweeView = null;
    private ExoPlayer player;

    /**
     * Created on the first logImpression call and reused for later ones.
     */
    LogImpressionRequest impressionRequest;
    /**
     * Keeps pausePlayer and resumePlayer from acting twice in a row: each one only runs when the
     * flag is in the opposite state.
     */
    boolean paused = false;
    private Handler handler;
    /**
     * Stays false until showCloseButton runs from onResume. Until then, neither the close button
     * nor back does anything.
     */
    private boolean canClose = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(R.style.c);
        setContentView(R.layout.app_open_ad);
        startTime = System.currentTimeMillis();

        // Must run before showAd. If the "data" extra is absent, adData stays null and showAd
        // throws NullPointerException on its first field access.
        readIntentData();

        SimpleDraweeView appIcon = findViewById(R.id.b);
        appIcon.setBackground(getApplicationInfo().loadIcon(getPackageManager()));
        TextView tvAppName = findViewById(R.id.c);
        tvAppName.setText("" + getAppName());
        findViewById(R.id.e).setOnClickListener(v -> onCloseClicked(v));
        // The container must be looked up before showAd, which clears it and adds the ad views to
        // it.
        this.container = findViewById(R.id.a);

        showAd(adData);

        afterShow();
    }

    /**
     * Adds a full-size Fresco view showing the image after a box blur of radius 13, stretched with
     * FIT_XY. Because it is added first, views added later sit on top of it.
     */
    private void loadBlurredBackground(String imageUrl, RelativeLayout container) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).setPostprocessor(new IterativeBoxBlurPostProcessor(13)).build();
        SimpleDraweeView draweeView = new SimpleDraweeView(this);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY).build();
        draweeView.setHierarchy(hierarchy);
        draweeView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(draweeView.getController()).build());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        draweeView.setLayoutParams(params);
        container.addView(draweeView);
    }

    /**
     * canClose is set before any view lookup, so a missing view (caught below) still leaves
     * closing enabled. The swap hides view d and shows view f.
     */
    private void showCloseButton() {
        try {
            canClose = true;
            findViewById(R.id.d).setVisibility(View.GONE);
            findViewById(R.id.f).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.g)).setText("Continue to App");
        } catch (Exception e) {

        }
    }

    private String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    private void readIntentData() {
        if (getIntent().hasExtra("data")) {
            adData = getIntent().getParcelableExtra("data");
        }
    }

    private void afterShow() {
    }

    /**
     * Logs the shown impression and applies capping before it builds any view, so both happen even
     * when mediaType matches no branch or its URL check fails.
     */
    private void showAd(AppOpenAdData adData) {
        logImpression(2, this, adData.adUnit, adData.requestBody);
        // A campaignId of -1 skips capping. The gap is given in minutes and converted to
        // milliseconds, e.g. 5 gives 5 * 60 * 1000 = 300000. The 60L keeps the arithmetic in long.
        if (adData.campaignId != -1) {
            FrequencyCapping.applyFrequencyCap(adData.campaignId, adData.getFrequencyType(), adData.getFrequencyMaxCount(), adData.getShowGapTime() * 60L * 1000, this);
        }

        // Clearing first keeps views from a previous showAd call from stacking under the new ones.
        container.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Image: a blurred, stretched copy fills the background, and a sharp FIT_CENTER copy with
        // animation autoplay is drawn over it.
        if (adData.mediaType == 1) {
            loadBlurredBackground(adData.imgUrl, container);

            SimpleDraweeView draweeView = new SimpleDraweeView(this);
            draweeView.setLayoutParams(params);
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build();
            draweeView.setHierarchy(hierarchy);
            draweeView.setController(Fresco.newDraweeControllerBuilder().setUri(adData.imgUrl).setAutoPlayAnimations(true).build());
            try {
                if (draweeView.getParent() != null) {
                    ((ViewGroup) draweeView.getParent()).removeView(draweeView);
                }
            } catch (Exception e) {
            }

            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClicked();
                }
            });
            container.addView(draweeView);
        } else if (adData.mediaType == 2) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Glide loads the URL as a GIF and skips its memory cache.
            Glide.with(this).asGif().load(adData.imgUrl).skipMemoryCache(true).into(imageView);

            try {
                if (imageView.getParent() != null) {
                    ((ViewGroup) imageView.getParent()).removeView(imageView);
                }
            } catch (Exception e) {
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClicked();
                }
            });
            container.addView(imageView);
        } else if (adData.mediaType == 3) {
            // The URL is compared against both null and the literal string "null". The animation
            // itself is read from lottieJsonObject, and lottieUrl only serves as the cache key
            // passed to setAnimation.
            if (adData.lottieUrl != null && !adData.lottieUrl.equals("null")) {
                LottieAnimationView lottieAnimationView = new LottieAnimationView(this);
                lottieAnimationView.setLayoutParams(params);

                // String concatenation turns a null lottieJsonObject into the text "null" rather
                // than throwing here.
                ByteArrayInputStream objectStream = new ByteArrayInputStream(("" + adData.lottieJsonObject).getBytes());
                // Restart mode with INFINITE repeat count loops the animation until the activity
                // closes.
                lottieAnimationView.setRepeatMode(ValueAnimator.RESTART);
                lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                lottieAnimationView.setAnimation(objectStream, "" + adData.lottieUrl);
                lottieAnimationView.playAnimation();

                lottieAnimationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdClicked();
                    }
                });
                container.addView(lottieAnimationView);
            }
        } else if (adData.mediaType == 4) {
            // Web content: an empty string, null and "null" are all skipped, which leaves the
            // container empty.
            if (adData.htmlLink != null && !adData.htmlLink.equals("") && !adData.htmlLink.equals("null")) {

                MySingleton.getInstance(this).setBaseContext(this);
                final WebView webView = MySingleton.getInstance(this).getWebView();

                // #00ffffff has alpha 0, so the page is drawn over a transparent background.
                webView.setBackgroundColor(Color.parseColor("#00ffffff"));
                webView.setLayoutParams(params);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        try {
                            String url = request.getUrl().toString();
                            // Only user-gesture navigations to http or https count as a click.
                            // They log type 3, dismiss, open the URL externally and return true so
                            // the WebView does not load it. Any other navigation, or an exception,
                            // returns false and loads in place.
                            if (request.hasGesture() && url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                                logImpression(3, AppOpenAdActivity.this, adData.adUnit, adData.requestBody);

                                if (AppOpenAdActivity.callback != null)
                                    AppOpenAdActivity.callback.onAdDismissed();
                                Context context = view.getContext();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                context.startActivity(intent);
                                return true;
                            }
                        } catch (Exception e) {
                        }

                        return false;
                    }
                });

                try {
                    webView.loadUrl(adData.getHtmlLink());
                } catch (Exception e) {
                }

                // getWebView may return a view that is still attached to another parent. Detaching
                // it first avoids the IllegalStateException that addView throws for a child that
                // already has a parent.
                try {
                    if (webView.getParent() != null) {
                        ((ViewGroup) webView.getParent()).removeView(webView);
                    }
                } catch (Exception e) {
                }
                container.addView(webView);

                // The WebResourceRequest overload of shouldOverrideUrlLoading exists only from API
                // 24 (N). Below that, this empty view covers the page and turns any tap into
                // openAdLink. From N on, it is hidden and the page handles its own links.
                View view = new View(this);
                container.addView(view);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    view.setVisibility(View.VISIBLE);
                    view.setFocusable(true);
                    view.setClickable(true);
                    view.setOnClickListener(view1 -> openAdLink(adData, view1));
                } else {
                    view.setVisibility(View.GONE);
                }

            }
        } else if (adData.mediaType == 5) {
            // Only videoUrl is checked, but playback and the thumbnail both read cachedVideoUrl.
            if (adData.videoUrl != null && !adData.videoUrl.equals("") && !adData.videoUrl.equals("null")) {

                // An existing player is reused, so only the first video display builds one.
                if (player == null) {
                    player = new ExoPlayer.Builder(this).build();
                }


                StyledPlayerView playerView = new StyledPlayerView(this);
                playerView.setUseController(false);
                playerView.setPlayer(player);
                playerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                MediaItem mediaItem = MediaItem.fromUri(Uri.parse(adData.cachedVideoUrl));

                player.setMediaItem(mediaItem);

                player.prepare();
                player.setPlayWhenReady(true);

                // The mute button sits at the top-start corner with 10px margins. It starts with
                // icon m, which toggleMute also uses for the unmuted state.
                AppCompatImageView muteButton = new AppCompatImageView(this);
                muteButton.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) muteButton.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                layoutParams.setMargins(10, 10, 0, 0);
                muteButton.setAdjustViewBounds(true);
                muteButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                muteButton.setBackgroundResource(R.drawable.m);


                // The poster is imgUrl when it is usable. Otherwise it is a full-screen thumbnail
                // taken from the cached video file.
                if (adData.imgUrl != null && !adData.imgUrl.equals("") && !adData.imgUrl.equals("null")) {

                    draweeView = new SimpleDraweeView(this);
                    draweeView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ));
                    GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build();
                    draweeView.setHierarchy(hierarchy);
                    draweeView.setController(Fresco.newDraweeControllerBuilder().setUri(adData.imgUrl).setAutoPlayAnimations(true).build());
                    try {
                        if (draweeView.getParent() != null) {
                            ((ViewGroup) draweeView.getParent()).removeView(draweeView);
                        }
                    } catch (Exception e) {
                    }

                    draweeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAdClicked();
                        }
                    });
                    container.addView(draweeView);

                } else {

                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(adData.cachedVideoUrl, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

                    imageView = new ImageView(this);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ));

                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(thumbnail);
                    container.addView(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAdClicked();
                        }
                    });

                }


                // When playback ends, the poster is shown, the player is released, and the player
                // view and mute button are hidden. This runs on the UI thread because it touches
                // views.
                player.addListener(new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        if (playbackState == Player.STATE_ENDED) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (imageView != null) {
                                        imageView.setVisibility(View.VISIBLE);
                                    }

                                    if (draweeView != null) {
                                        draweeView.setVisibility(View.VISIBLE);
                                    }

                                    player.release();
                                    playerView.setVisibility(View.GONE);
                                    muteButton.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });

                muteButton.setOnClickListener(view -> toggleMute(muteButton, view));

                playerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdClicked();
                    }
                });

                // The poster was added first, so the player view and mute button stack above it.
                // The poster is hidden until playback ends.
                container.addView(playerView);
                container.addView(muteButton);

                if (imageView != null)
                    imageView.setVisibility(View.GONE);
                if (draweeView != null)
                    draweeView.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
                muteButton.setVisibility(View.VISIBLE);

            }
        }
        // Child 0 is the first view added: the blurred background for type 1, the poster for type
        // 5, or the main view for types 2 to 4. For those last three, this listener replaces the
        // earlier onAdClicked one. An empty container makes getChildAt return null, and the
        // resulting exception is caught.
        try {
            container.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Unlike onAdClicked, this logs and opens clickUrl even when callback is
                        // null, and it starts the intent without extra flags.
                        logImpression(3, AppOpenAdActivity.this, adData.adUnit, adData.requestBody);

                        if (AppOpenAdActivity.callback != null)
                            AppOpenAdActivity.callback.onAdDismissed();

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.clickUrl));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The impression is logged outside the try, so a failure to start the intent does not undo it.
     */
    private void openAdLink(AppOpenAdData adData, View view) {
        logImpression(3, this, adData.adUnit, adData.requestBody);
        try {
            if (AppOpenAdActivity.callback != null)
                AppOpenAdActivity.callback.onAdDismissed();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.clickUrl));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Switches volume between 0 and 1. Icon l shows the muted state, and icon m the unmuted one.
     */
    private void toggleMute(AppCompatImageView muteButton, View view) {
        if (player.getVolume() == 0) {
            player.setVolume(1);
            muteButton.setImageResource(R.drawable.m);
        } else {
            player.setVolume(0);
            muteButton.setImageResource(R.drawable.l);
        }
    }

    /**
     * Ignored until canClose is true. Closing uses the custom enter and exit animations b and a.
     */
    private void onCloseClicked(View v) {
        if (canClose) {
            finish();
            overridePendingTransition(R.anim.b, R.anim.a);
        }
    }

    @Override
    protected void onDestroy() {
        draweeView = null;
        imageView = null;

        // onAdShown is reported at teardown rather than at display. The static field is then
        // cleared so a later instance does not reuse this callback.
        if (callback != null) callback.onAdShown();
        callback = null;

        if (player != null) {
            player.release();
        }

        paused = false;

        super.onDestroy();
    }

    /**
     * Stops playback without releasing the player, so resumePlayer can continue from the same
     * position.
     */
    private void pausePlayer() {
        if (player != null && !paused) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
            paused = true;
        }
    }

    private void resumePlayer() {
        if (player != null && paused) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
            paused = false;
        }
    }

    @Override
    public void onBackPressed() {
        if (canClose) {
            finish();
            overridePendingTransition(R.anim.b, R.anim.a);
        }
    }

    /**
     * Runs on every resume, so closing is enabled from the first time the activity becomes active.
     */
    @Override
    protected void onResume() {
        super.onResume();

        showCloseButton();

        resumePlayer();

    }

    @Override
    protected void onStop() {
        // Pending handler callbacks are dropped when the activity stops.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        pausePlayer();

        super.onStop();
    }

    /**
     * Merges ad unit, campaign id, type and adType "6" into the request body JSON and sends it.
     * Callers pass type 2 for shown and type 3 for click. Campaign id and the crashlytics handle
     * come from the adData field, not from the parameters.
     */
    public void logImpression(int type, Context ctx, String adUnit, String json) {
        JSONObject object = new JSONObject();
        try {
            // A null json becomes the text "null", which fails to parse. The JSONException is
            // caught before any put runs, so an empty object is sent.
            object = new JSONObject("" + json);
            object.put("ad", adUnit);
            object.put("cmpgn_id", adData.campaignId);
            object.put("type", type);
            object.put("adType", "6");
        } catch (JSONException ex) {

        }

        if (impressionRequest == null)
            impressionRequest = new LogImpressionRequest(ctx, adData.firebaseCrashlytics);

        // The start, error and response callbacks are empty, so the outcome of the logging request
        // is ignored.
        impressionRequest.logImpression(object, ctx, "6", new JsonObjectApiRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onResponse(JSONObject response) {

            }
        });
    }

    /**
     * Does nothing at all when callback is null. Otherwise it dismisses first, logs the click,
     * then opens clickUrl. NEW_TASK | CLEAR_TASK starts the target in a fresh task.
     */
    public void onAdClicked() {
        if (AppOpenAdActivity.callback != null) {
            AppOpenAdActivity.callback.onAdDismissed();
            logImpression(3, this, adData.adUnit, adData.requestBody);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.clickUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } catch (Exception e) {

            }
        }
    }
}
