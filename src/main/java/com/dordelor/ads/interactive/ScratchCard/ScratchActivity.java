/*
 * Runs a full-screen scratch card game from a ScratchCardData passed in the intent. It binds
 * texts, colors and images, then watches touches on the scratch view: a release with over 20%
 * revealed, or the reveal listener, ends the game through finishReveal. finishReveal runs once,
 * fades the cover, plays the win sound and animation for a win and swaps the title before popping
 * up the card. Meanwhile a 100 ms timer counts down a progress indicator, and the continue button
 * closes the activity only once the countdown is done. The ad listener is static, so it is shared
 * by every instance and must be set before launch.
 */
package com.dordelor.ads.interactive.ScratchCard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dordelor.ads.CoreAdListener;
import com.dordelor.ads.R;

import java.util.Timer;
import java.util.TimerTask;

public class ScratchActivity extends AppCompatActivity {
    ScratchCardData scratchCardData;
    ScratchView scratchView;
    MediaPlayer winSound;
    MediaPlayer scratchSound;
    /**
     * Static so the caller can set it before the activity exists; onDestroy clears it, so each
     * launch needs a fresh setAdListener call.
     */
    private static CoreAdListener adListener;
    private Timer progressTimer;
    /**
     * Makes finishReveal run once, though touch release, onRevealProgress and onRevealComplete can
     * each call it.
     */
    private boolean revealed = false;

    private void updateDisplayFlags() {
        // Both overlay views follow one flag, which is true when the JSON has no dt key.
        findViewById(R.id.W0).setVisibility(scratchCardData.isShowOverlay() ? View.VISIBLE : View.GONE);
        findViewById(R.id.w0).setVisibility(scratchCardData.isShowOverlay() ? View.VISIBLE : View.GONE);
    }

    private void bindTitleAndClick() {
        TextView tvTopTitle = findViewById(R.id.v);
        tvTopTitle.setText(scratchCardData.getTitle());
        // Clicking the card opens the link through openLink.
        findViewById(R.id.p0).setOnClickListener(this::openLink);
    }

    private void bindViews() {
        ((TextView) findViewById(R.id.v)).setText(scratchCardData.getTitle());
        ((TextView) findViewById(R.id.w)).setText(scratchCardData.getOverlayTitle());
        // The win line shows only when hasWinValue accepts the value, so values such as "None" or
        // "try again" hide it.
        if (scratchCardData.hasWinValue())
            findViewById(R.id.x).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.x).setVisibility(View.GONE);
        // With copying on, a drawable sits on the right side of the win text; otherwise all
        // compound drawables are cleared.
        if (scratchCardData.isCopyEnabled()) {
            ((TextView) findViewById(R.id.x)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.d, 0);
        } else {
            ((TextView) findViewById(R.id.x)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        ((TextView) findViewById(R.id.x)).setText(scratchCardData.getWinValue());
        ((TextView) findViewById(R.id.T0)).setText(scratchCardData.getDescription());
        ((SimpleDraweeView) findViewById(R.id.u)).setImageURI(scratchCardData.getImageUrl());
    }

    private void showCard() {
        CardView cardView = findViewById(R.id.p0);
        cardView.setVisibility(View.VISIBLE);
        // Animates toward full scale and opacity over 400 ms with an overshoot, so the card grows
        // past its final size before settling.
        cardView.animate()
                .scaleX(1f).scaleY(1f)
                .alpha(1f)
                .setDuration(400)
                .setInterpolator(new OvershootInterpolator());
    }

    private void finishReveal() {
        if (revealed) return;
        revealed = true;
        // The interaction is reported once per activity because of the revealed guard above.
        if (adListener != null) adListener.onAdInteraction();
        // Releasing the player and nulling the field makes the timer's updateScratchSound skip
        // from here on.
        releaseScratchSound();
        // The cover fades out but stays in the layout.
        findViewById(R.id.V0).animate().alpha(0);
        if (scratchCardData.hasWinValue()) {
            LottieAnimationView celebrationAnim = findViewById(R.id.A0);
            // Sound and celebration only for a real win; the sound is stopped when the animation
            // ends.
            winSound = MediaPlayer.create(this, R.raw.b);
            winSound.start();
            celebrationAnim.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    winSound.stop();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            celebrationAnim.playAnimation();
        }
        // Runs for wins and losses alike, so the title always ends up as one of the two result
        // strings.
        swapResultText();
    }

    /**
     * Ticks every 100 ms from time 0, each tick posted to the UI thread because it touches views.
     * With maxProgress 5000 the indicator shows 5000, 4900 and so on down to 100 over 50 ticks,
     * and on that last tick elapsedTime reaches 5000 and the continue button becomes fully opaque.
     */
    private void startProgressTimer() {
        // A new Timer per onResume; onPause cancels it but keeps elapsedTime, so the countdown
        // carries on from where it stopped.
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    // Any exception in a tick is swallowed so it does not crash the activity.
                    try {
                        // Sound polling shares the 100 ms tick with the countdown.
                        updateScratchSound();
                        // The animated setProgress overload exists only from API 24, so older
                        // devices use the plain one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            ((CircularProgressIndicator) findViewById(R.id.N0)).setProgress(
                                    (int) (scratchCardData.getMaxProgress() - elapsedTime), true);
                        else
                            ((CircularProgressIndicator) findViewById(R.id.N0)).setProgress(
                                    (int) (scratchCardData.getMaxProgress() - elapsedTime));
                        elapsedTime += 100;
                        if (elapsedTime >= scratchCardData.getMaxProgress()) {
                            findViewById(R.id.S).setAlpha(1f);
                        }
                    } catch (Exception ignore) {
                    }
                });
            }
        }, 0, 100);
    }

    private void swapResultText() {
        TextView tvTopTitle = findViewById(R.id.v);
        TextView tvDesc = findViewById(R.id.T0);
        // Texts change only when the 500 ms fade-out ends, then the title fades back in over 200
        // ms and the card is shown, so the swap is never seen.
        tvTopTitle.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The result string is picked by hasWinValue, and the description becomes the
                // overlay description.
                tvTopTitle.setText(scratchCardData.hasWinValue() ? R.string.b : R.string.a);
                tvDesc.setText(scratchCardData.getOverlayDescription());
                tvTopTitle.animate().alpha(1).setDuration(200);
                showCard();
                super.onAnimationEnd(animation);
            }
        });

    }

    /**
     * Reveal percent seen on the previous tick; an unchanged value means the user stopped
     * scratching.
     */
    float lastRevealPercent = 0;

    private void updateScratchSound() {
        if (scratchSound == null) return;
        // Plays the sound while the reveal percent changes between ticks and pauses it when it
        // holds still, e.g. 0.30 then 0.30 pauses, 0.30 then 0.35 starts.
        if (lastRevealPercent == scratchView.getRevealPercent()) {
            if (scratchSound.isPlaying()) scratchSound.pause();
        } else {
            if (!scratchSound.isPlaying()) scratchSound.start();
        }
        lastRevealPercent = scratchView.getRevealPercent();
    }

    /**
     * Milliseconds counted by the timer, 100 per tick, and compared with maxProgress to unlock the
     * continue button.
     */
    private long elapsedTime = 0;

    private void onContinueClicked(View view) {
        // Taps before the countdown ends do nothing; with maxProgress 0 the first tap closes.
        if (elapsedTime >= scratchCardData.getMaxProgress()) {
            if (adListener != null)
                adListener.onAdClosed();
            this.finish();
        }
    }

    /**
     * Colors must be strings Color.parseColor accepts, such as "#ff0000", which the data defaults
     * are.
     */
    private void applyColors() {
        ((CardView) findViewById(R.id.p0)).setCardBackgroundColor(Color.parseColor(scratchCardData.getPrimaryColor()));
        ((TextView) findViewById(R.id.t)).setTextColor(Color.parseColor(scratchCardData.getCtaColor()));
        ((TextView) findViewById(R.id.t)).setText(scratchCardData.getPrimaryText());
    }

    private void openLink(View view) {
        try {
            // The click is reported before the intent launches, so it counts even when no app
            // opens the URL and the error is swallowed.
            if (adListener != null)
                adListener.onAdClicked();
            // getLinkUrl supplies the fallback URL when no link is set.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scratchCardData.getLinkUrl()));
            this.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Back is swallowed; the activity finishes itself only from onContinueClicked.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a ScratchCardData under "data"; setTheme has to come before
        // setContentView for the style to apply to the inflated views.
        scratchCardData = ((ScratchCardData) getIntent().getSerializableExtra("data"));
        setTheme(scratchCardData.theme == 1 ? R.style.b : R.style.a);
        setContentView(R.layout.f);
        scratchView = findViewById(R.id.V0);
        // Continue starts half transparent until the timer reaches maxProgress.
        findViewById(R.id.S).setAlpha(0.5f);
        // The cover gets the primary color for both of its colors.
        scratchView.setCoverColors(new String[]{scratchCardData.getPrimaryColor(), scratchCardData.getPrimaryColor()});
        if (scratchCardData == null) {
            Toast.makeText(ScratchActivity.this, "Scratch card is empty", Toast.LENGTH_LONG).show();
        }
        ((CircularProgressIndicator) findViewById(R.id.N0)).setMax((int) scratchCardData.getMaxProgress());
        ((CircularProgressIndicator) findViewById(R.id.N0)).setProgress((int) scratchCardData.getMaxProgress());
        applyColors();
        bindTitleAndClick();
        bindViews();
        updateDisplayFlags();
        // Returning false passes every event on to the view's own touch handling, so scratching
        // still works underneath.
        scratchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Down time is kept so the release can measure the press length.
                    touchDownTime = System.currentTimeMillis();
                    shrinkCard();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Under 125 ms counts as a tap.
                    long timeDiff = System.currentTimeMillis() - touchDownTime;
                    // a short tap on the revealed card copies the win value
                    if (timeDiff < 125)
                        if (revealed) {
                            if (scratchCardData.isCopyEnabled()) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // The raw win value is copied as plain text with an empty label.
                                clipboard.setPrimaryClip(ClipData.newPlainText("", scratchCardData.getWinValue()));
                                Toast.makeText(ScratchActivity.this, "Copied!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    restoreCard();
                    // Releasing with over 20% revealed ends the game, e.g. 0.25 does, exactly 0.2
                    // does not.
                    if (scratchView.getRevealPercent() > 0.2) {
                        finishReveal();
                    }

                }
                return false;
            }
        });
        findViewById(R.id.S).setOnClickListener(this::onContinueClicked);
        // onRevealComplete is posted with runOnUiThread, while onRevealProgress calls finishReveal
        // directly only when the ratio is exactly 1.
        scratchView.setRevealListener(new RevealListener() {
            private void finishRevealOnUi() {
                finishReveal();
            }

            @Override
            public void onRevealProgress(ScratchView surface, float ratio) {
                if (ratio == 1)
                    finishReveal();
            }

            @Override
            public void onRevealComplete(ScratchView surface) {
                runOnUiThread(this::finishRevealOnUi);
            }
        });
    }

    /**
     * Press feedback: the card shrinks to 98% in 100 ms on touch down, and restoreCard brings it
     * back to full size on release.
     */
    private void shrinkCard() {
        findViewById(R.id.U0).animate().scaleX(0.98f).scaleY(0.98f).setDuration(100);
    }

    long touchDownTime = 0;

    private void restoreCard() {
        findViewById(R.id.U0).animate().scaleX(1).scaleY(1).setDuration(100);
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer, drops the static listener so it is not held past this activity, and
        // frees both players; each is in a try because stop throws in some player states.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (adListener != null) {
            adListener = null;
        }
        if (winSound != null) {
            try {
                winSound.stop();
                winSound.reset();
                winSound.release();
            } catch (Exception ignore) {
            }

        }
        if (scratchSound != null) {
            try {
                scratchSound.stop();
                scratchSound.reset();
                scratchSound.release();
            } catch (Exception ignore) {

            }
        }
        super.onDestroy();
    }

    /**
     * Stops and resets only while playing, then always releases and nulls the field so later ticks
     * and onDestroy skip it.
     */
    private void releaseScratchSound() {
        if (scratchSound != null) {
            if (scratchSound.isPlaying()) {
                scratchSound.stop();
                scratchSound.reset();
            }
            scratchSound.release();
            scratchSound = null;
        }
    }

    @Override
    protected void onPause() {
        // The countdown pauses while the activity is hidden.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        startProgressTimer();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Creates the player that updateScratchSound starts and pauses.
        scratchSound = MediaPlayer.create(this, R.raw.c);
        super.onStart();
    }

    /**
     * The impression is reported as soon as the listener is set, so it must be non-null.
     */
    public static void setAdListener(CoreAdListener adListener) {
        // Stored statically, so it applies to the next ScratchActivity that runs.
        ScratchActivity.adListener = adListener;
        adListener.onAdImpression();
    }
}
