/*
 * Runs a full-screen spin-the-wheel ad, built from the SpinTheWheelData passed in the launching
 * Intent under "data". onCreate sets the theme, background and views. onStart creates the spin
 * sound, and onResume and onPause start and cancel a 100 ms timer that counts down the skip delay.
 * A tap starts startSpin, which chains a fast rotation into a long eased rotation that stops on
 * the win segment. finishSpin then reports interaction, celebrates a win and swaps in the result
 * text. A static CoreAdListener receives impression, interaction, click and close events and is
 * cleared in onDestroy.
 */
package com.dordelor.ads.interactive.SpinTheWheel;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dordelor.ads.CoreAdListener;
import com.dordelor.ads.R;

import java.util.Timer;
import java.util.TimerTask;

public class SpinTheWheelActivity extends AppCompatActivity {

    /**
     * Static and set through setAdListener with no instance needed, so every instance of this
     * activity shares it; onDestroy sets it to null.
     */
    private static CoreAdListener adListener;
    /**
     * Read from the Intent in onCreate; every view and animation method reads it afterwards.
     */
    SpinTheWheelData data;
    /**
     * Reused buffer that receives the resolved theme colour in applyBackground.
     */
    TypedValue typedValue = new TypedValue();
    /**
     * startSpin sets this to true and nothing here sets it back, so after the first spin a wheel
     * tap is ignored and a CTA tap opens the redirect URL.
     */
    private boolean spinning = false;
    private boolean buttonLocked = false;
    /**
     * Cleared by startSpin and set by finishSpin, so each spin's result is handled once even if
     * both end and cancel callbacks arrive.
     */
    private boolean resultShown = false;
    /**
     * Advanced in 100 ms steps by the progress timer and never reset, so after a pause the
     * countdown continues from where it stopped.
     */
    private long elapsedMillis = 0;
    /**
     * Non-null only between onResume and onPause.
     */
    private Timer progressTimer;
    /**
     * spinSound is created in onStart and winSound in finishSpin on a win; onDestroy releases
     * both.
     */
    MediaPlayer spinSound, winSound;

    /**
     * The empty body means the back action does not close the ad; the skip button's click listener
     * is what calls finish().
     */
    @Override
    public void onBackPressed() {
        // Disable back
    }

    /**
     * Animates text swap and starts text pulsing
     */
    private void animateTextSwap() {
        TextView title = findViewById(R.id.D);
        TextView desc = findViewById(R.id.a1);

        // The fade-out takes 500 ms, and its end or cancel callback sets the win text, fades both
        // views in over 200 ms and starts the CTA pulse.
        title.clearAnimation();
        title.animate().alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Animation callbacks can arrive after the activity is destroyed; returning here
                // keeps them away from its views.
                if (isDestroyed()) return;
                title.setText(data.getWinTitle());
                // desc.length() reads the text already shown, which populateViews set from the
                // same getWinDescription value.
                desc.setVisibility(desc.length() > 0 ? View.VISIBLE : View.GONE);
                desc.setText(data.getWinDescription());
                // A ViewPropertyAnimator keeps its listener between animate() calls, so clearing
                // it stops the fade-in from running this callback again.
                title.animate().alpha(1f).setDuration(200).setListener(null);
                desc.animate().alpha(1f).setDuration(200).setListener(null);

                pulseResultText();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (isDestroyed()) return;
                title.setText(data.getWinTitle());
                desc.setText(data.getWinDescription());
                title.animate().alpha(1f).setDuration(200).setListener(null);
                desc.animate().alpha(1f).setDuration(200).setListener(null);

                pulseResultText();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * The listener must be non-null, because onAdImpression is called on it at once.
     */
    public static void setAdListener(CoreAdListener listener){
        adListener = listener;
        adListener.onAdImpression();
    }

    /**
     * Populates all the view initially
     */
    private void populateViews() {
        ((SimpleDraweeView) findViewById(R.id.C)).setImageURI(data.getImageUrl());
        ((TextView) findViewById(R.id.D)).setText(data.getTitle());
        ((TextView) findViewById(R.id.a1)).setText(data.getWinDescription());
        try {
            // Recolours the named path in the vector drawable with the primary colour; a missing
            // path or an unparsable colour is ignored, and the default fill remains.
            new VectorChildFinder(this, R.drawable.o, (ImageView) findViewById(R.id.O))
                    .findPathByName("button_color")
                    .setFillColor(Color.parseColor(data.getPrimaryColor()));

        } catch (Exception ignored) {
        }
        try {
            // Same recolouring for the wheel rim path.
            new VectorChildFinder(this, R.drawable.n, (ImageView) findViewById(R.id.E))
                    .findPathByName("wheel_rim")
                    .setFillColor(Color.parseColor(data.getPrimaryColor()));
        } catch (Exception ignored) {

        }


        ((TextView) findViewById(R.id.s0)).setTextColor(Color.parseColor(data.getCtaColor()));
        ((TextView) findViewById(R.id.s0)).setText(data.getContentType());

        // These eight labels are the wheel segments, each 45 degrees wide; the loop below needs
        // getWinArray() to hold at most eight entries.
        TextView[] textViews = new TextView[]{findViewById(R.id.A1), findViewById(R.id.B1), findViewById(R.id.C1), findViewById(R.id.D1), findViewById(R.id.E1), findViewById(R.id.F1), findViewById(R.id.G1), findViewById(R.id.H1)};
        for (int i = 0; i < data.getWinArray().length; i++) {
            textViews[i].setText(String.format("%s", data.getWinArray()[i]));
        }

        // Both views are shown only when isEnabled() is true, and are removed from layout
        // otherwise.
        findViewById(R.id.w0).setVisibility(data.isEnabled() ? View.VISIBLE : View.GONE);

        findViewById(R.id.W0).setVisibility(data.isEnabled() ? View.VISIBLE : View.GONE);


    }

    /**
     * Apply background to activity main layout
     */
    private void applyBackground() {
        // Resolves theme attribute f into typedValue.data, which serves as the base colour.
        getTheme().resolveAttribute(R.attr.f, typedValue, true);
        // blendARGB gives the ratio's weight to its second colour: wheelId 0 gives 70% primary and
        // 30% theme colour, any other id gives 30% primary and 70% theme colour.
        int targetColor1 = ColorUtils.blendARGB(Color.parseColor(data.getPrimaryColor()), typedValue.data, data.wheelId == 0 ? 0.3f : 0.7f);
        // With wheelId 0 the gradient runs from the blend at the top to the plain theme colour
        // below; other ids get a flat blended fill.
        int[] colors = {targetColor1,
                data.wheelId == 0 ? typedValue.data : targetColor1,
                data.wheelId == 0 ? typedValue.data : targetColor1};
        GradientDrawable intensityGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        findViewById(R.id.J0).setBackground(intensityGradient);
    }

    /**
     * Pulses the result view
     */
    private void pulseResultText() {
        // Made visible first, because a spin may have shrunk or hidden the CTA.
        View view = findViewById(R.id.s0);
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();

        // View O and the CTA shrink together over 400 ms; when the CTA shrink ends or is
        // cancelled, its text becomes the CTA text and both grow back to full size with an
        // overshoot.
        findViewById(R.id.O).animate().setDuration(400)
                .scaleX(0)
                .scaleY(0).setListener(null);
        view.animate()
                .scaleX(0)
                .scaleY(0)
                .alpha(0)
                .setDuration(400)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isDestroyed()) return;
                        ((TextView) findViewById(R.id.s0)).setText(data.getCtaText());
                        view.clearAnimation();
                        view.setVisibility(View.VISIBLE);

                        findViewById(R.id.O).animate().setDuration(400)
                                .scaleX(1)
                                .scaleY(1).setListener(null);

                        // The inner listener is empty, but setting it replaces this handler on the
                        // reused animator, so the scale-up does not start another pulse when it
                        // ends.
                        view.animate()
                                .scaleX(1)
                                .scaleY(1)
                                .alpha(1)
                                .setDuration(400)
                                .setInterpolator(new OvershootInterpolator())
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Cancel gives the same outcome, so the CTA always returns with its new
                        // text.
                        if (isDestroyed()) return;
                        ((TextView) findViewById(R.id.s0)).setText(data.getCtaText());
                        view.clearAnimation();
                        view.setVisibility(View.VISIBLE);

                        findViewById(R.id.O).animate().setDuration(400)
                                .scaleX(1)
                                .scaleY(1).setListener(null);

                        view.animate()
                                .scaleX(1)
                                .scaleY(1)
                                .alpha(1)
                                .setDuration(400)
                                .setInterpolator(new OvershootInterpolator())
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Start spinning the wheel
     */
    private void startSpin() {
        // Cleared so finishSpin will handle this spin's result.
        resultShown = false;
        spinning = true;
        // Plays the player made in onStart; the landing-phase callbacks stop it once the result is
        // shown.
        spinSound.start();
        // Hides the CTA and view O while the wheel turns; pulseResultText brings them back.
        findViewById(R.id.s0).animate().setDuration(300).scaleX(0).scaleY(0).setListener(null);
        findViewById(R.id.O).animate().setDuration(300).scaleX(0).scaleY(0).setListener(null);

        // With rotation reset to 0, the rotationBy below is exactly 0 + 720 degrees, two
        // accelerating turns in one second.
        findViewById(R.id.I1).setRotation(0f);
        findViewById(R.id.I1).animate()
                .rotationBy(findViewById(R.id.I1).getRotation() + 720)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(1000)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isDestroyed()) return;
                        findViewById(R.id.I1).clearAnimation();

                        // The landing phase adds 2520 degrees (seven turns) plus an offset of
                        // whole 45-degree segments and half a segment; for winIndex 3 that is
                        // (3-1)*45 + 22.5 + 2520 = 2632.5, so the wheel stops at 112.5 degrees.
                        findViewById(R.id.I1).animate()
                                .rotationBy((data.getWinIndex() - 1) * 45 + 22.5f + 2520)
                                .setDuration(4000)
                                .setInterpolator(new DecelerateInterpolator())
                                .setInterpolator(new OvershootInterpolator(0.4f))
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (isDestroyed()) return;
                                        // finishSpin runs before the sound stops; resultShown
                                        // keeps a repeated callback from showing the result twice.
                                        finishSpin();
                                        spinSound.stop();

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        if (isDestroyed()) return;
                                        finishSpin();
                                        spinSound.stop();

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // If the first phase is cancelled, the landing phase still runs, so the
                        // wheel always ends on the win segment.
                        if (isDestroyed()) return;
                        findViewById(R.id.I1).clearAnimation();

                        findViewById(R.id.I1).animate()
                                .rotationBy((data.getWinIndex() - 1) * 45 + 22.5f + 2520)
                                .setDuration(4000)
                                .setInterpolator(new DecelerateInterpolator())
                                .setInterpolator(new OvershootInterpolator(0.4f))
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (isDestroyed()) return;
                                        finishSpin();
                                        spinSound.stop();

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        if (isDestroyed()) return;
                                        finishSpin();
                                        spinSound.stop();

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Finishes the spin handling the winning/losing cases
     */
    private void finishSpin() {
        // Both end and cancel callbacks can reach here, and this flag limits the result handling
        // to once per spin.
        if (resultShown) return;
        resultShown = true;
        // Interaction is reported for wins and losses alike.
        if(adListener!= null){
            adListener.onAdInteraction();
        }
        if (data.hasWon()) {
            LottieAnimationView view = findViewById(R.id.A0);
            // A new player is created for each win; the listener below stops it when the Lottie
            // animation ends or is cancelled.
            winSound = MediaPlayer.create(this, R.raw.g);
            winSound.start();
            view.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (isDestroyed()) return;
                    winSound.stop();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    if (isDestroyed()) return;
                    winSound.stop();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            view.playAnimation();

        }
        // The text swap runs for wins and losses; only the sound and animation depend on hasWon().
        animateTextSwap();
    }

    /**
     * Starts timer for skip delay count down timer and progress display
     */
    private void startProgressTimer() {
        // TimerTask runs on a background thread, so each tick posts its view work to the main
        // thread through runOnUiThread.
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The bar shows the remaining time: with a skip time of 5000, the
                            // first tick shows 5000 and the tick after one second shows 4000. The
                            // animated overload is used only from API level N.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                ((CircularProgressIndicator) findViewById(R.id.N0)).setProgress((int) (data.getSkipTime() - elapsedMillis), true);
                            } else {
                                ((CircularProgressIndicator) findViewById(R.id.N0)).setProgress((int) (data.getSkipTime() - elapsedMillis));
                            }

                            // Counts only time spent resumed, since the timer is cancelled in
                            // onPause. Once the count reaches the skip time, the skip button
                            // becomes fully opaque and its click listener allows closing.
                            elapsedMillis += 100;
                            if (elapsedMillis >= data.getSkipTime()) {
                                findViewById(R.id.S).setAlpha(1);
                            }
                        }catch (Exception ignored){}
                    }
                });

            }
        }, 0, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Intent must carry a SpinTheWheelData under "data"; every step below reads it.
        data = (SpinTheWheelData) getIntent().getSerializableExtra("data");
        // The theme is set before setContentView, so the layout inflates with it: wheelId 1 picks
        // style b and any other id picks style a.
        setTheme(data.wheelId == 1 ? R.style.b : R.style.a);
        setContentView(R.layout.h);

        ((CircularProgressIndicator) findViewById(R.id.N0)).setMax((int) data.getSkipTime());
        ((CircularProgressIndicator) findViewById(R.id.N0)).setProgress((int) data.getSkipTime());
        // Stays half-opaque until the progress timer raises it to 1 after the skip time.
        findViewById(R.id.S).setAlpha(0.5f);
        findViewById(R.id.S).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before the skip time are ignored, so the ad cannot be closed early.
                if (elapsedMillis < data.getSkipTime()) return;

                if(adListener!= null){
                    adListener.onAdClosed();
                }
                finish();
            }
        });
        // Runs after setContentView, because it looks up the root view by id.
        applyBackground();
        populateViews();
        findViewById(R.id.s0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After a spin has started, a CTA tap reports a click and opens the redirect URL
                // with a view intent instead of spinning again; failures such as a bad URL or no
                // matching app are swallowed.
                if (spinning) {
                    try {
                        if(adListener!= null){
                            adListener.onAdClicked();
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getRedirectUrl()));
                        startActivity(browserIntent);
                    } catch (Exception ignored) {
                    }
                    return;
                }
                startSpin();
            }
        });

        findViewById(R.id.J1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A wheel tap only starts a spin and never opens the URL.
                if (spinning) {
                    return;
                };
                startSpin();
            }
        });
    }

    @Override
    protected void onDestroy() {

        // Drops the shared static reference when this activity is destroyed.
        if(adListener!= null){
            adListener = null;
        }

        // Stops, resets and releases each player in that order, ignoring any exception from a
        // player in an unexpected state.
        if (winSound != null) {
            try {

                winSound.stop();
                winSound.reset();
                winSound.release();
            } catch (Exception ignored) {


            }
        }

        if (spinSound != null) {
            try {

                spinSound.stop();
                spinSound.reset();
                spinSound.release();
            } catch (Exception ignored) {


            }
        }


        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing stops the countdown, and elapsedMillis keeps its value for the next resume.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each resume starts a fresh timer to match the cancel in onPause.
        startProgressTimer();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Created here, so the player exists before any spin can begin.
        spinSound = MediaPlayer.create(this, R.raw.f);
        super.onStart();
    }
}
