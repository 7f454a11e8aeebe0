/*
 * Runs a three-reel slot-machine ad screen from a SlotMachineData passed in the launching intent.
 * A tap on the view with id N starts a spin that scrolls each RecyclerView reel toward a symbol
 * taken from the data's win array. When all three reels go idle, the button hides, the music
 * stops, an optional win animation plays, and the outcome text and result card appear. A timer
 * that runs only while the activity is resumed counts toward the skip delay, and the skip view
 * closes the screen only after that. Ad events go to a static CoreAdListener.
 */
package com.dordelor.ads.interactive.SlotMachine;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dordelor.ads.CoreAdListener;
import com.dordelor.ads.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SlotActivity extends AppCompatActivity {

    /**
     * Static, so it is set before or apart from any instance through setAdListener and cleared in
     * onDestroy; every use checks for null.
     */
    private static CoreAdListener adListener;
    /**
     * Maps each symbol string to a text colour resolved from the theme in onCreate; the adapter
     * unboxes the value, so every entry of symbols needs a key here.
     */
    Map colorMap = new HashMap();
    /**
     * True from the start of a spin until the hide animation of view N ends or is cancelled; while
     * true, taps on N are ignored.
     */
    boolean spinning = false;
    MediaPlayer startSoundPlayer, backgroundPlayer, winSoundPlayer;
    /**
     * Reel faces in adapter order; a reel position p shows symbols[p % 7], and the win array is
     * matched against these strings ignoring case.
     */
    private String[] symbols = new String[]{"0", "1", "2", "3", "4", "6", "w"};
    private SlotMachineData machineData;
    private Timer progressTimer;
    private String[] reelResults = new String[4];
    private boolean resultShown = false;
    private long elapsedMillis = 0; // Time elapsed in milliseconds

    /**
     * Shows the result card; it is the last step of swapTitleText's fade-out, so it runs after the
     * outcome text is set.
     */
    private void showResultCard() {
        View cardView = findViewById(R.id.q0);
        cardView.setVisibility(View.VISIBLE);
        cardView.clearAnimation();

        cardView.animate()
                .alpha(1f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });

        cardView.clearAnimation();
    }

    /**
     * Called only from N's click listener when no spin is running; resets resultShown so
     * finishSpin can report this spin's result once.
     */
    private void startSpin() {
        spinning = true;
        startSoundPlayer = android.media.MediaPlayer.create(this, R.raw.a);
        startSoundPlayer.start();
        resultShown = false;
        // Replaces any previous background player before starting a new looping one.
        playBackgroundMusic();
        ((RecyclerView) findViewById(R.id.Q0)).scrollToPosition(3);
        ((RecyclerView) findViewById(R.id.R0)).scrollToPosition(4);
        ((RecyclerView) findViewById(R.id.S0)).scrollToPosition(7);

        // Stay 0 when a win-array entry matches none of the symbols, so that reel then aims at the
        // first symbol.
        int winIndex1 = 0;
        int winIndex2 = 0;
        int winIndex3 = 0;

        // Needs getWinArray() to have at least three entries; because symbols holds no duplicates,
        // each entry matches at most one index.
        for (int i = 0; i < symbols.length; i++) {
            if (symbols[i].equalsIgnoreCase(machineData.getWinArray()[0])) {
                winIndex1 = i;
            }
            if (symbols[i].equalsIgnoreCase(machineData.getWinArray()[1])) {
                winIndex2 = i;
            }
            if (symbols[i].equalsIgnoreCase(machineData.getWinArray()[2])) {
                winIndex3 = i;
            }
        }
        vibrateBriefly();
        int finalWinIndex1 = winIndex1;
        int finalWinIndex2 = winIndex2;
        int finalWinIndex3 = winIndex3;
        // A fresh array per spin: listeners left from earlier spins hold their own arrays, already
        // all true, so they do nothing on later idles.
        final boolean[] stopped = new boolean[3];

        // The listeners and smooth scrolls are posted to a later turn of the main loop, after the
        // jumps above have been handed to the reels.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                ((RecyclerView) findViewById(R.id.Q0)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        // A reel counts as stopped the first time it reaches the idle state; the
                        // flag keeps later idles from replaying the click or rechecking the reels.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (!stopped[0]) {
                                stopped[0] = true;
                                playReelClick();
                                onAllReelsStopped(stopped);
                            }
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
                ((RecyclerView) findViewById(R.id.R0)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (!stopped[1]) {
                                stopped[1] = true;
                                playReelClick();
                                onAllReelsStopped(stopped);
                            }
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
                ((RecyclerView) findViewById(R.id.S0)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (!stopped[2]) {
                                stopped[2] = true;
                                playReelClick();
                                onAllReelsStopped(stopped);
                            }
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
                ((RecyclerView) findViewById(R.id.Q0)).smoothScrollToPosition(symbols.length * 20 + (finalWinIndex1 + 1));
                ((RecyclerView) findViewById(R.id.R0)).smoothScrollToPosition(symbols.length * 30 + (finalWinIndex2 + 1));
                ((RecyclerView) findViewById(R.id.S0)).smoothScrollToPosition(symbols.length * 40 + (finalWinIndex3 + 1));
            }
        }, 1);
    }

    /**
     * Reached from onAllReelsStopped; the resultShown guard makes the interaction report, win
     * sound and text swap happen at most once per spin.
     */
    private void finishSpin() {
        if (resultShown) return;
        resultShown = true;
        if (adListener != null) {
            adListener.onAdInteraction();
        }
        // Only a winning result plays the sound and the animation; the sound is stopped when the
        // animation ends.
        if (machineData.hasWin()) {
            LottieAnimationView winAnimation = findViewById(R.id.A0);
            winSoundPlayer = android.media.MediaPlayer.create(this, R.raw.b);
            winSoundPlayer.start();
            winAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animator) {

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    winSoundPlayer.stop();
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animator) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animator) {

                }
            });
            winAnimation.playAnimation();
        }
        swapTitleText();
    }

    /**
     * Called from onResume; ticks every 100 ms and does the view work on the UI thread.
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // The animated setProgress overload exists only from API 24, so older
                            // devices set the value without animation.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                ((CircularProgressIndicator) findViewById(R.id.N0)).setProgress((int) (machineData.getSkipDelay() - elapsedMillis), true);

                            } else {
                                ((CircularProgressIndicator) findViewById(R.id.N0)).setProgress((int) (machineData.getSkipDelay() - elapsedMillis));

                            }
                            // Example: with a skip delay of 5000, the first tick shows 5000, and
                            // the fiftieth tick brings elapsedMillis to 5000 and raises view S to
                            // full opacity. The value is never reset, so the countdown resumes
                            // where it paused.
                            elapsedMillis += 100;
                            if (elapsedMillis >= machineData.getSkipDelay()) {
                                findViewById(R.id.S).setAlpha(1f);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }, 0, 100);
    }

    /**
     * Called by each reel's listener; it does nothing until all three flags are set, so only the
     * last reel to stop triggers the end of the spin.
     */
    private void onAllReelsStopped(boolean[] stopped) {
        if (stopped[0] && stopped[1] && stopped[2]) {
            findViewById(R.id.N).clearAnimation();
            findViewById(R.id.N).animate()
                    .alpha(0)
                    .scaleX(0)
                    .scaleY(0)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            findViewById(R.id.N).clearAnimation();
                            findViewById(R.id.N).setVisibility(View.GONE);
                            // Clearing spinning here, rather than at once, keeps taps ignored
                            // until the shrink animation has finished or been cancelled.
                            spinning = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            findViewById(R.id.N).clearAnimation();
                            findViewById(R.id.N).setVisibility(View.GONE);
                            spinning = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
            finishSpin();
            // The looping music is stopped and released here, so the next spin's
            // playBackgroundMusic starts from a null player.
            if (backgroundPlayer != null) {
                if (backgroundPlayer.isPlaying()) {
                    backgroundPlayer.stop();
                    backgroundPlayer.reset();
                }
                backgroundPlayer.release();
                backgroundPlayer = null;
            }
        }
    }

    /**
     * Fades the title out over 500 ms, then replaces it with the outcome text and fades it and the
     * outcome description in over 200 ms each. The result card appears only after the fade-out
     * ends.
     */
    private void swapTitleText() {
        TextView titleTextView = findViewById(R.id.B);
        TextView outcomeTextView = findViewById(R.id.A);

        // Set outcome text but keep it hidden initially
        outcomeTextView.setText(machineData.getOutcomeDesc());
        // Hidden first so the description appears together with the new title in the end callback.
        outcomeTextView.setAlpha(0f);

        titleTextView.clearAnimation();
        titleTextView.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        titleTextView.setText(machineData.getOutcomeText());
                        titleTextView.clearAnimation();
                        titleTextView.animate()
                                .alpha(1f)
                                .setDuration(200)
                                .setListener(null);


                        outcomeTextView.animate()
                                .alpha(1f)
                                .setDuration(200)
                                .setListener(null);
                        showResultCard();

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    /**
     * Fetched lazily on the first vibration and reused afterwards.
     */
    Vibrator vibrator;

    /**
     * Gives a 25 ms pulse when a spin starts; API 26 and up need a VibrationEffect, and any
     * exception, including a missing vibrator, is swallowed so the spin goes on.
     */
    private void vibrateBriefly() {
        try {
            if (vibrator == null)
                vibrator =
                    (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(25, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(25);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Run by the r0 click: it shrinks and hides the result card and grows view N back to full
     * size, so another spin can be started.
     */
    private void animateCardToWheel() {
        View cardView = findViewById(R.id.q0);
        cardView.clearAnimation();
        cardView.animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .setDuration(200)

                .setInterpolator(new OvershootInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        cardView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

        findViewById(R.id.N).setVisibility(View.VISIBLE);
        findViewById(R.id.N).clearAnimation();
        findViewById(R.id.N).animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator())
                .setListener(null);
    }

    /**
     * Releases any existing player before creating a new one, so repeated spins hold only one
     * background player.
     */
    private void playBackgroundMusic() {
        if (backgroundPlayer != null) {
            if (backgroundPlayer.isPlaying()) {
                backgroundPlayer.stop();
                backgroundPlayer.reset();
            }
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
        backgroundPlayer = android.media.MediaPlayer.create(this, R.raw.d);
        backgroundPlayer.start();
        backgroundPlayer.setLooping(true);
        backgroundPlayer.setOnCompletionListener(MediaPlayer::release);
    }

    /**
     * Creates a new player for each reel stop, and each one releases itself when the clip
     * completes.
     */
    private void playReelClick() {
        android.media.MediaPlayer mp = android.media.MediaPlayer.create(this, R.raw.e);
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }

    /**
     * The listener must be non-null, because the impression is reported to it right away.
     */
    public static void setAdListener(CoreAdListener listener) {
        // Stored before the impression is reported, so the listener is in place for later events.
        adListener = listener;
        adListener.onAdImpression();
    }

    /**
     * Uses a vertical list with a snap helper so a reel settles on one item; startPosition sets
     * the first visible face, for example position 3 shows symbols[3].
     */
    private void setupReel(RecyclerView recyclerView, int startPosition) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerAdapter());

        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.scrollToPosition(startPosition);
    }

    /**
     * Also called again from the r0 click, which resets the title and adds fresh listeners.
     * Color.parseColor throws on a malformed colour string, and the first uses here are not
     * caught.
     */
    private void bindMachineViews() {
        ((SimpleDraweeView) findViewById(R.id.y)).setImageURI(machineData.getImageUrl());
        ((TextView) findViewById(R.id.B)).setText(machineData.getTitle());
        ((TextView) findViewById(R.id.z)).setText(machineData.getContentText());
        ((TextView) findViewById(R.id.z)).setTextColor(Color.parseColor(machineData.getCtaColor()));
        ((CardView) findViewById(R.id.q0)).setCardBackgroundColor(Color.parseColor(machineData.getPrimaryColor()));

        try {
            // Recolours the named paths of drawable e with the primary colour; if a path name is
            // not found, the loop stops quietly.
            VectorChildFinder vector = new VectorChildFinder(SlotActivity.this, R.drawable.e, (ImageView) findViewById(R.id.N));
            String[] tagsToColor = {"button_color1", "button_color2", "button_color3", "button_color4", "button_color5"};
            for (int i = 0; i < 5; i++) {
                vector.findPathByName(tagsToColor[i]).setFillColor(Color.parseColor(machineData.getPrimaryColor()));
            }
        } catch (Exception ignored) {
        }

        findViewById(R.id.N).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swaps in drawable f while pressed and back to e on release, recolouring both the
                // same way.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        VectorChildFinder vector = new VectorChildFinder(SlotActivity.this, R.drawable.f, (ImageView) findViewById(R.id.N));
                        String[] tagsToColor = {"button_color1", "button_color2", "button_color3", "button_color4", "button_color5"};
                        for (int i = 0; i < 5; i++) {
                            vector.findPathByName(tagsToColor[i]).setFillColor(Color.parseColor(machineData.getPrimaryColor()));
                        }
                    } catch (Exception ignored) {
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    try {
                        VectorChildFinder vector = new VectorChildFinder(SlotActivity.this, R.drawable.e, (ImageView) findViewById(R.id.N));
                        String[] tagsToColor = {"button_color1", "button_color2", "button_color3", "button_color4", "button_color5"};
                        for (int i = 0; i < 5; i++) {
                            vector.findPathByName(tagsToColor[i]).setFillColor(Color.parseColor(machineData.getPrimaryColor()));
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener set in
                // onCreate still receives the tap.
                return false;
            }
        });

        findViewById(R.id.q0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                    // A null or unparsable landing URL, or no app to open it, ends in the
                    // swallowed exception after the click has already been reported.
                    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(machineData.getLandingUrl()));
                    startActivity(view);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a SlotMachineData under "data"; nearly every method here
        // dereferences machineData.
        machineData = (SlotMachineData) getIntent().getSerializableExtra("data");
        // Set before setContentView so the inflated layout and the attribute lookups below use
        // this theme.
        setTheme(R.style.a);
        setContentView(R.layout.g);

        setupReel(findViewById(R.id.Q0), 3);
        setupReel(findViewById(R.id.R0), 4);
        setupReel(findViewById(R.id.S0), 6);
        // Starts half transparent; the progress timer raises it to full opacity once the skip
        // delay has elapsed.
        findViewById(R.id.S).setAlpha(0.5f);

        ((CircularProgressIndicator) findViewById(R.id.N0)).setMax((int) machineData.getSkipDelay());
        ((CircularProgressIndicator) findViewById(R.id.N0)).setProgress((int) machineData.getSkipDelay());

        // Consuming every touch stops the user from dragging the reels; they move only by the
        // scrolls in startSpin.
        View.OnTouchListener touchBlocker = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };

        ((RecyclerView) findViewById(R.id.Q0)).setOnTouchListener(touchBlocker);
        ((RecyclerView) findViewById(R.id.R0)).setOnTouchListener(touchBlocker);
        ((RecyclerView) findViewById(R.id.S0)).setOnTouchListener(touchBlocker);

        bindMachineViews();

        // One TypedValue is reused, and each data value is boxed into the map right after it is
        // resolved, so later lookups do not change earlier entries.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.h, typedValue, true);
        colorMap.put("0", typedValue.data);
        colorMap.put("1", typedValue.data);
        colorMap.put("2", typedValue.data);
        colorMap.put("3", typedValue.data);

        getTheme().resolveAttribute(R.attr.d, typedValue, true);
        colorMap.put("4", typedValue.data);

        getTheme().resolveAttribute(R.attr.e, typedValue, true);
        colorMap.put("6", typedValue.data);

        getTheme().resolveAttribute(R.attr.c, typedValue, true);
        colorMap.put("w", typedValue.data);

        findViewById(R.id.N).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spinning) {
                    return;
                }
                startSpin();
            }
        });

        findViewById(R.id.r0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateCardToWheel();
                bindMachineViews();
            }
        });

        // Taps before the delay are ignored, and with back disabled this is the only way to close
        // the screen.
        findViewById(R.id.S).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (elapsedMillis >= machineData.getSkipDelay()) {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Serves a fixed list whose items cycle through symbols, so any position maps to a face by the
     * modulo.
     */
    protected class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.SlotItemHolder> {

        @Override
        public void onBindViewHolder(SlotItemHolder holder, int position) {
            holder.label.setText("" + symbols[position % symbols.length]);
            // The cast unboxes the map value; a symbol missing from colorMap would throw here.
            holder.label.setTextColor((Integer) colorMap.get(symbols[position % symbols.length]));
        }

        @Override
        public SlotItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.n, parent, false);
            return new SlotItemHolder(v);
        }

        @Override
        public int getItemCount() {
            return 1000; // large count so the reel appears endless
        }

        public class SlotItemHolder extends RecyclerView.ViewHolder {
            TextView label;

            public SlotItemHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.x1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping the static reference keeps a finished activity from sending further ad events.
        if (adListener != null) {
            adListener = null;
        }
        // Each player is stopped, reset and released inside its own try, so a failure in one does
        // not skip the others.
        if (winSoundPlayer != null) {
            try {
                winSoundPlayer.stop();
                winSoundPlayer.reset();
                winSoundPlayer.release();
            } catch (Exception ignored) {
            }
        }
        if (startSoundPlayer != null) {
            try {
                startSoundPlayer.stop();
                startSoundPlayer.reset();
                startSoundPlayer.release();
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
    }

    /**
     * Left empty so the back key cannot close the ad; closing goes through the skip view.
     */
    @Override
    public void onBackPressed() {}

    @Override
    protected void onPause() {
        // Cancelling the timer freezes elapsedMillis while the screen is paused; onResume
        // schedules a new one.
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
}
