/*
 * Shows a full-screen interstitial ad whose content and settings come from the launching Intent's
 * extras. A "mediaType" of 5 builds an ExoPlayer video layout with a call-to-action card, mute and
 * skip controls. Other values fill a container with one view: a Fresco image, a Glide GIF, a
 * Lottie animation or the WebView shared through MySingleton. A static CoreAdListener, set through
 * setListener, receives impression, click and close events and is cleared in onDestroy. A Timer
 * started by startCountdown runs a close countdown for image-style ads or drives video progress on
 * the UI thread. Closing is held back by skipTime and skippable.
 */
package com.dordelor.ads.interstitial;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.graphics.ColorUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.dordelor.ads.CoreAdListener;
import com.dordelor.ads.MySingleton;
import com.dordelor.ads.R;
import com.dordelor.ads.StaticAdHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class InterstitialAdActivity extends AppCompatActivity {
    /**
     * Both start empty, but getStringExtra returns null for a missing key, so after setup either
     * may be null. Uri.parse(null) then throws inside the click handlers' try blocks.
     */
    private String clickUrl = "", imageUrl = "";
    private InterstitialAd.AdType adType = InterstitialAd.AdType.GENERIC_IMAGE;
    /**
     * Static so a caller can set it without holding the activity instance. onDestroy sets it back
     * to null, so each later ad needs a fresh setListener call.
     */
    private static CoreAdListener sharedListener;
    private CardView cardView;
    private TypedValue typedValue;
    private Timer countdownTimer;
    public int currentTheme;
    /**
     * Read in milliseconds from "skip_time". startCountdown divides it by 1000, so after that it
     * counts seconds, for example 5000 becomes 5.
     */
    private long skipTime = 0;
    private LinearLayout container;
    private String htmlString = "", videoUrl, lottieJson;
    // 1 = image, 2 = gif, 3 = lottie, 4 = html, 5 = video
    private int mediaType = 0;
    private boolean pendingFinish = false;
    private GradientDrawable buttonBackground;
    private ExoPlayer player;
    private String cachedVideoUrl;
    private String storeName;
    private String iconUrl;
    private String ctaText;
    private String advertiserName;
    private String title;
    private String bodyText;
    private String ctaColor = "#4736A9";
    private String ctaTextColor = "#ffffff";
    /**
     * Set only by the video paths: on playback end or on the first accepted skip tap. It gates
     * onBackPressed and the closing branch of onSkipClicked.
     */
    private boolean skippable = false;
    /**
     * Makes pausePlayer and resumePlayer act once each, so repeated onPause or onResume calls do
     * not toggle playback twice.
     */
    boolean paused = false;
    /**
     * Back is ignored while skippable is false. Because only video code sets skippable, other
     * media types never close through back. When allowed, the listener hears onAdClosed before the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        if(skippable){
            if (sharedListener != null) {
                sharedListener.onAdClosed();
            }
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read input data
        if (getIntent() != null && getIntent().hasExtra("type")) {
            adType = (InterstitialAd.AdType) getIntent().getSerializableExtra("type");
            currentTheme = getIntent().getIntExtra("current_theme", 0);
            skipTime = getIntent().getLongExtra("skip_time", 0);
        }
        // Must run before setContentView so the layout and later resolveAttribute calls use the
        // chosen style: 1 selects style b, anything else selects style a.
        setTheme(currentTheme == 1 ? R.style.b : R.style.a);
        typedValue = new TypedValue();

        if (getIntent() != null) {
            // Defaults to 1 (image) when the extra is absent. setupMediaView reads it again in the
            // same way.
            mediaType = getIntent().getIntExtra("mediaType", 1);
        }
        // The video path returns early, so container and cardView stay null. onDestroy checks
        // container for null for this reason.
        if(mediaType == 5){
            setContentView(R.layout.c);
            startCountdown();
            setupVideoView();
            return;
        }

        setContentView(R.layout.b);
        container = findViewById(R.id.T);
        cardView = findViewById(R.id.Q);
        typedValue = new TypedValue();
        setupMediaView();

        cardView.setCardBackgroundColor(Color.TRANSPARENT);
        cardView.setCardElevation(0f);
        // skipTime is still in milliseconds here, so the first label shows the raw value. The
        // countdown task fires at once and replaces it. For example, 5000 becomes 5 and the first
        // tick shows "Close(4)".
        if(skipTime>0) {
            ((TextView)findViewById(R.id.o0)).setText("Close"+"(" + (skipTime + ")"));
            getTheme().resolveAttribute(R.attr.h, typedValue, true);
            buttonBackground = new GradientDrawable();
            // An alpha of 77 out of 255 gives the stroke about 30% opacity of the resolved theme
            // colour h.
            int colorWithAlpha = ColorUtils.setAlphaComponent(typedValue.data, 77);
            buttonBackground.setStroke(getResources().getDimensionPixelSize(R.dimen.g), colorWithAlpha);
            buttonBackground.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.p));
            findViewById(R.id.o0).setBackground(buttonBackground);
            ((TextView)findViewById(R.id.o0)).setTextColor(typedValue.data);
        } else {
            ((TextView)findViewById(R.id.o0)).setText("Close");
            buttonBackground = new GradientDrawable();
            // With no countdown, the stroke and text colour come from attribute i. This is the
            // same styling the countdown applies when it reaches zero.
            getTheme().resolveAttribute(R.attr.i, typedValue, true);
            int colorWithAlpha = ColorUtils.setAlphaComponent(typedValue.data, 77);
            buttonBackground.setStroke(getResources().getDimensionPixelSize(R.dimen.g), colorWithAlpha);
            buttonBackground.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.p));
            findViewById(R.id.o0).setBackground(buttonBackground);
            ((TextView)findViewById(R.id.o0)).setTextColor(typedValue.data);
        }

        getTheme().resolveAttribute(R.attr.a, typedValue, true);
        buttonBackground = new GradientDrawable();
        buttonBackground.setColor(typedValue.data);
        buttonBackground.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.p));
        findViewById(R.id.I0).setBackground(buttonBackground);
        getTheme().resolveAttribute(R.attr.b, typedValue, true);
        // An alpha of 230 out of 255 keeps the text of I0 at about 90% opacity of attribute b.
        int colorWithAlpha = ColorUtils.setAlphaComponent(typedValue.data, 230);
        ((TextView)findViewById(R.id.I0)).setTextColor(colorWithAlpha);
        if(skipTime >0) startCountdown();

        findViewById(R.id.o0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the countdown runs. Each tick lowers skipTime, and at 0
                // or below a tap reports onAdClosed and finishes.
                if(skipTime <= 0) {
                    if (sharedListener != null) {
                        sharedListener.onAdClosed();
                    }
                    finish();
                }
            }
        });
        findViewById(R.id.I0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (sharedListener != null) {
                        sharedListener.onAdClicked();
                    }

                    // Any failure is swallowed, including a null clickUrl or no activity able to
                    // handle the URI. The click has already been reported to the listener by then.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                    startActivity(i);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * listener must be non-null, since the impression is reported to it straight away.
     */
    public static void setListener(CoreAdListener listener) {
        // The impression is reported at the moment the listener is set, not when the ad is drawn.
        sharedListener = listener;
        sharedListener.onAdImpression();
    }

    private void pausePlayer() {

        // Stops playback without releasing the player, so resumePlayer can continue from the same
        // position.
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

    /**
     * The schedule starts at once and repeats every 100 ms for video or every 1000 ms otherwise.
     * Each call divides skipTime by 1000 again, so it must run only once per activity. In the
     * image path it starts only when skipTime > 0.
     */
    private void startCountdown() {
        skipTime = skipTime / 1000;
        countdownTimer = new Timer();
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so all view and player access is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mediaType != 5) {

                                // One decrement per one-second tick. With skipTime 3 the label
                                // reads Close(2), Close(1), Close(0). Then the timer is cancelled
                                // and the button is restyled with attribute i and plain "Close".
                                skipTime--;
                                ((TextView) findViewById(R.id.o0)).setText("Close" + "(" + (skipTime + ")"));
                                if (skipTime <= 0) {
                                    countdownTimer.cancel();
                                    buttonBackground = new GradientDrawable();
                                    getTheme().resolveAttribute(R.attr.i, typedValue, true);
                                    int colorWithAlpha = ColorUtils.setAlphaComponent(typedValue.data, 77);
                                    buttonBackground.setStroke(getResources().getDimensionPixelSize(R.dimen.g), colorWithAlpha);
                                    buttonBackground.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.p));
                                    findViewById(R.id.o0).setBackground(buttonBackground);
                                    ((TextView) findViewById(R.id.o0)).setText("Close");
                                    ((TextView) findViewById(R.id.o0)).setTextColor(typedValue.data);
                                }
                            } else {
                                // Duration may not be known on early ticks, so the indicator's
                                // maximum is re-synced every tick until it matches getDuration().
                                if(((LinearProgressIndicator)findViewById(R.id.n)).getMax() != player.getDuration()){
                                    ((LinearProgressIndicator)findViewById(R.id.n)).setMax((int)player.getDuration());
                                }
                                // Remaining milliseconds divided by 1000 must be at least 1. For
                                // example, 800 ms left gives 0, so the label is cleared instead of
                                // showing the time.
                                if(((player.getDuration() - player.getCurrentPosition()) / 1000) > 0) {
                                    ((TextView) findViewById(R.id.r)).setText("Ad ends in" + ": " + formatDuration(player.getDuration() - player.getCurrentPosition()));
                                } else {
                                    ((TextView) findViewById(R.id.r)).setText("");
                                }

                                ((LinearProgressIndicator)findViewById(R.id.n)).setProgressCompat((int)player.getCurrentPosition(), true);

                                // Position is in milliseconds and skipTime in seconds, hence the
                                // factor 1000. With skipTime 5, view o appears and becomes opaque
                                // once playback passes 5000 ms.
                                findViewById(R.id.o).setVisibility(player.getCurrentPosition() > skipTime * 1000 ?  View.VISIBLE : View.GONE);
                                findViewById(R.id.o).setAlpha(player.getCurrentPosition() > skipTime * 1000 ? 1 : 0);
                                findViewById(R.id.o).setClickable(player.getCurrentPosition() > skipTime);
                                findViewById(R.id.o).setFocusable(player.getCurrentPosition() > skipTime);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }, 0, mediaType == 5 ? 100 : 1000);
    }

    /**
     * Returns "" for 0 or negative input. Examples: 3,725,000 ms gives hours 1 and minutes 2, so
     * "01h : 02m". 95,000 ms gives minutes 1, so "01m : ". 45,000 ms gives "45s". 500 ms gives
     * "0s". Hours wrap modulo 24.
     */
    private String formatDuration(long duration) {
        if (duration > 0) {
            long seconds = (duration / 1000) % 60;
            long minutes = (duration / (1000 * 60)) % 60;
            long hours = (duration / (1000 * 60 * 60)) % 24;

            if (hours > 0) {
                return String.format("%02d", hours) + "h" + " : " + String.format("%02d", minutes) + "m";
            } else {
                if (minutes > 0 || seconds > 0) {
                    if (minutes > 0) {
                        return String.format("%02d", minutes) + "m" + " : ";
                    } else {
                        return String.format("%02d", seconds) + "s";
                    }
                } else {
                    return "0s";
                }
            }
        } else {
            return "";
        }
    }
    @Override
    protected void onDestroy() {
        // Stops the countdown so no further UI posts run and empties the media container. It also
        // destroys the WebView held by MySingleton, drops the static listener and releases the
        // player. The WebView is destroyed for every media type, not only HTML ads.
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if(container!=null){
            container.removeAllViews();
        }
        MySingleton.getInstance(this).destroyWebView();
        if (sharedListener != null) {
            sharedListener = null;
        }
        if(player != null) {
            player.release();
        }
    }

    @Override
    protected void onPause() {
        // Pauses before super.onPause and resumes after super.onResume, so playback only runs
        // while the activity is in the foreground.
        pausePlayer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePlayer();

    }

    /**
     * Reads the video ad's extras; missing optional strings become "" and the colours fall back to
     * defaults. It builds and starts the player, then wires the call-to-action, mute and skip
     * controls. Body text longer than 116 characters is cut to 115 characters plus "...".
     */
    private void setupVideoView(){
        if (getIntent() != null) {
            clickUrl = getIntent().getStringExtra("clickUrl");
            imageUrl = getIntent().getStringExtra("imageUrl");
            videoUrl = getIntent().hasExtra("videoUrl") ? getIntent().getStringExtra("videoUrl") : "";
            storeName = getIntent().hasExtra("store") ? getIntent().getStringExtra("store") : "";
            cachedVideoUrl = getIntent().hasExtra("cachedVideoUrl") ? getIntent().getStringExtra("cachedVideoUrl") : "";
            iconUrl = getIntent().hasExtra("iconURL") ? getIntent().getStringExtra("iconURL") : "";
            ctaText = getIntent().hasExtra("ctaText") ? getIntent().getStringExtra("ctaText") : "";
            advertiserName = getIntent().hasExtra("advertiserName") ? getIntent().getStringExtra("advertiserName") : "";
            title = getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : "";
            bodyText = getIntent().hasExtra("bodyText") ? getIntent().getStringExtra("bodyText") : "";
            ctaColor = getIntent().hasExtra("ctaColor") ? getIntent().getStringExtra("ctaColor") : "#4736A9";
            ctaTextColor = getIntent().hasExtra("ctaTextColor") ? getIntent().getStringExtra("ctaTextColor") : "#ffffff";

        }

        // The player is given cachedVideoUrl, which is "" when that extra is absent. Playback
        // starts as soon as preparation finishes, because playWhenReady is set right away.
        player = new ExoPlayer.Builder(this).build();
        StyledPlayerView playerView = findViewById(R.id.m);
        playerView.setUseController(false);
        playerView.setPlayer(player);

        // Prepare the player with the media item
        MediaItem mediaItem = MediaItem.fromUri(cachedVideoUrl);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);

        View cta_desc = findViewById(R.id.i);
        // Color.parseColor throws IllegalArgumentException for a malformed string. The catch keeps
        // the layout's own colours in that case.
        try {
            ((CardView) cta_desc).setCardBackgroundColor(Color.parseColor(ctaColor));
            ((TextView) findViewById(R.id.j)).setTextColor(Color.parseColor(ctaTextColor));
        } catch (Exception ex){

        }
        AppCompatImageView mute = findViewById(R.id.p);
        LinearProgressIndicator progressIndicator = findViewById(R.id.n);
        mute.setOnClickListener(v -> toggleMute(mute, v));
        // One handler serves the card i, the blurred background z0 and the image y0. Each tap
        // reports onAdClicked and then opens clickUrl.
        View.OnClickListener clickForSite = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (sharedListener != null) {
                        sharedListener.onAdClicked();
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                    startActivity(i);
                } catch (Exception e) {
                }
            }
        };
        cta_desc.setOnClickListener(clickForSite);
        findViewById(R.id.z0).setOnClickListener(clickForSite);
        findViewById(R.id.y0).setOnClickListener(clickForSite);
        ((SimpleDraweeView)findViewById(R.id.y0)).setImageURI(imageUrl);
        ((SimpleDraweeView)findViewById(R.id.k)).setImageURI(iconUrl);
        ((TextView) findViewById(R.id.s)).setText(title);
        // advertiserName takes precedence over storeName. If both are null or empty, the label is
        // blanked.
        if(!StaticAdHelper.isNullOrEmpty(advertiserName)) {
            ((TextView) findViewById(R.id.q)).setText(advertiserName);
        } else if (!StaticAdHelper.isNullOrEmpty(storeName)){
            ((TextView) findViewById(R.id.q)).setText(storeName);
        } else {
            ((TextView) findViewById(R.id.q)).setText("");
        }
        ((TextView) findViewById(R.id.h)).setText(bodyText != null && bodyText.length() > 116 ? bodyText.substring(0, 115) + "..." : bodyText);
        ((TextView) findViewById(R.id.j)).setText(ctaText);
        // Depends on imageUrl having been read above. It blurs the same image shown in y0.
        loadBlurredBackground();
        AppCompatImageView skip = findViewById(R.id.o);
        TextView skipTxt = findViewById(R.id.r);
        // The player has only just been prepared here, so this first value may be blank. The timer
        // rewrites the label every 100 ms afterwards.
        if(((player.getDuration() - player.getCurrentPosition()) / 1000) > 0) {
            ((TextView) skipTxt).setText("Ad ends in" + ": " + formatDuration(player.getDuration() - player.getCurrentPosition()));
        } else {
            ((TextView) skipTxt).setText("");
        }
        skip.setOnClickListener(v -> onSkipClicked(skip, v));
        // At STATE_ENDED this hides p and n, swaps the skip icon and runs the motion transition to
        // its end state. It also stops the timer and sets skippable, so back or a skip tap now
        // closes the ad.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.p).setVisibility(View.GONE);
                            findViewById(R.id.n).setVisibility(View.GONE);
                            skip.setImageResource(R.drawable.c);
                            ((MotionLayout)findViewById(R.id.l)).transitionToEnd();
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                            }
                            skippable = true;
                        }
                    });
                }
            }
        });
    }

    /**
     * Taps before skipTime seconds of playback are ignored. For example, with skipTime 5, a tap at
     * 3000 ms returns because 3000 < 5000.
     */
    private void onSkipClicked(AppCompatImageView skip, View v) {
        if (player.getCurrentPosition() < skipTime * 1000) {
            return; // Early exit if the skip condition is not met
        }

        // Long division makes the ratio 0 until position reaches getDuration(), so this holds while position
        // is below getDuration() and skippable is false. A getDuration() of 0 would throw ArithmeticException here.
        if ((player.getCurrentPosition() / player.getDuration()) * 100 < 100 && !skippable) {
            // The first accepted tap jumps to getDuration() and marks the ad skippable; the next tap takes
            // the else branch and closes.
            player.seekTo(player.getDuration());
            ((MotionLayout) findViewById(R.id.l)).transitionToEnd();
            skip.setImageResource(R.drawable.c);
            skippable = true;
        } else {
            if (sharedListener != null) {
                sharedListener.onAdClosed();
            }
            finish();
        }
    }

    private void toggleMute(AppCompatImageView mute, View v) {
        // Volume is only ever set to exactly 0 or 1 here, so the exact float comparison decides
        // the state reliably.
        if (player.getVolume() == 0.0f) {
            player.setVolume(1.0f);
            mute.setImageResource(R.drawable.m);
        } else {
            player.setVolume(0.0f);
            mute.setImageResource(R.drawable.l);
        }
    }

    /**
     * Reads the non-video extras and puts exactly one media view for mediaType 1 to 4 into the
     * emptied container. It then attaches the ad click handler to that view. If no branch matches,
     * the container stays empty.
     */
    private void setupMediaView(){
        if (getIntent()!=null) {
            clickUrl = getIntent().getStringExtra("clickUrl");
            imageUrl = getIntent().getStringExtra("imageUrl");
            mediaType = getIntent().getIntExtra("mediaType", 1);
            lottieJson = getIntent().hasExtra("lottie") ? getIntent().getStringExtra("lottie") : null;
            htmlString = getIntent().hasExtra("htmlString") ? getIntent().getStringExtra("htmlString") : "";
            videoUrl = getIntent().hasExtra("videoUrl") ? getIntent().getStringExtra("videoUrl") : "";
            cachedVideoUrl = getIntent().hasExtra("cachedVideoUrl") ? getIntent().getStringExtra("cachedVideoUrl") : "";
        }
        // Clearing first guarantees the view added below is child 0, which the click wiring at the
        // end relies on.
        container.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        if(mediaType == 1) {
            SimpleDraweeView imageView = new SimpleDraweeView(this);
            imageView.setLayoutParams(layoutParams);
            imageView.setHierarchy(
                    new GenericDraweeHierarchyBuilder(getResources())
                            .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                            .build());
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(imageUrl)
                    .setAutoPlayAnimations(true)
                    .build();
            imageView.setController(controller);
            try {
                if (imageView.getParent() != null) {
                    ((ViewGroup) imageView.getParent()).removeView(imageView);
                }
            } catch (Exception ex) {}

            container.addView(imageView);
        } else if(mediaType == 2) {
            ImageView gifImageView = new ImageView(this);
            gifImageView.setLayoutParams(layoutParams);
            gifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The GIF skips the memory cache, so each activity loads its own decoded copy.
            Glide.with(this)
                    .asGif()
                    .load(imageUrl)
                    .skipMemoryCache(true)
                    .into(gifImageView);
            try {
                if (gifImageView.getParent() != null) {
                    ((ViewGroup) gifImageView.getParent()).removeView(gifImageView);
                }
            } catch (Exception ex) {}
            container.addView(gifImageView);
        } else if(mediaType == 3 && lottieJson != null && !lottieJson.equals("null")) {
            LottieAnimationView lottieAnimationView = new LottieAnimationView(this);
            lottieAnimationView.setLayoutParams(layoutParams);
            // getBytes uses the platform default charset to turn the JSON text back into a stream
            // for Lottie.
            InputStream parsedAdm = new ByteArrayInputStream(lottieJson.getBytes());
            lottieAnimationView.setRepeatMode(LottieDrawable.RESTART);
            lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            // The second argument is Lottie's cache key, so the whole JSON text serves as the key.
            lottieAnimationView.setAnimation(parsedAdm, lottieJson + "");
            lottieAnimationView.playAnimation();
            try {
                if (lottieAnimationView.getParent() != null) {
                    ((ViewGroup) lottieAnimationView.getParent()).removeView(lottieAnimationView);
                }
            } catch (Exception ex) {}
            container.addView(lottieAnimationView);
        } else if(mediaType == 4 && htmlString != null && !htmlString.equals("") && !htmlString.equals("null")) {
            // The base context must be set before getWebView so the shared WebView is tied to this
            // activity.
            MySingleton.getInstance(this).setBaseContext(this);
            WebView webView = MySingleton.getInstance(this).getWebView();
            webView.setLayoutParams(layoutParams);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    try {
                        String url = request.getUrl().toString();
                        // Only handle actual user taps
                        if (request.hasGesture() && url != null &&
                                (url.startsWith("http://") || url.startsWith("https://"))) {
                            if (sharedListener != null) sharedListener.onAdClicked();
                            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        }
                    } catch (Exception ignored) { }
                    return false;
                }
            });

            try {
                // The HTML string is passed to loadUrl, so it is treated as a URL to load rather
                // than as markup.
                webView.loadUrl(htmlString);
                // The WebView is a shared instance that may still be attached to an earlier
                // parent. addView would throw IllegalStateException if it were not detached first.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
            } catch (Exception ignored) { }

            container.addView(webView);
            // The WebResourceRequest overload of shouldOverrideUrlLoading is only called from API
            // 24 (N). Below that, view x0 is shown and made clickable to catch taps and open
            // clickUrl. On API 24 and later it is hidden.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                findViewById(R.id.x0).setVisibility(View.VISIBLE);
                findViewById(R.id.x0).setFocusable(true);
                findViewById(R.id.x0).setClickable(true);
                findViewById(R.id.x0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (sharedListener != null) {
                                sharedListener.onAdClicked();
                            }
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                            startActivity(i);

                        } catch (Exception ex) {}
                    }
                });
            } else {
                findViewById(R.id.x0).setVisibility(View.GONE);
            }
        }

        try {
            // When no media view was added, getChildAt(0) returns null. The resulting
            // NullPointerException is caught below and no click handler is attached.
            container.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (sharedListener != null) {
                            sharedListener.onAdClicked();
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                        startActivity(i);
                    } catch(Exception ex){}
                }
            });
        } catch (Exception ignored){
        }

    }

    /**
     * Builds a Fresco request for imageUrl with a box-blur postprocessor of radius 13. Passing the
     * view's old controller lets Fresco reuse it instead of starting a fresh one.
     */
    private void loadBlurredBackground() {
        ImageRequest imageRequst = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(13)) // Adjust blur radius as needed
                .build();
        SimpleDraweeView blurredBackground = findViewById(R.id.z0);
        DraweeController controller = ((PipelineDraweeControllerBuilder)             ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequst))
                .setOldController(blurredBackground.getController()))
                .build();

        blurredBackground.setController(controller);
    }

}
