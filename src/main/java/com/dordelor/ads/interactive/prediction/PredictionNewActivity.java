/*
 * Shows a full-screen two-option prediction poll ad and records the user's vote. onCreate reads a
 * serialized PredictionDataNew from the launching intent and restores any earlier vote from the
 * "prediction" SharedPreferences. It then wires the close and click-through views, and bindViews
 * fills titles, images and vote count and attaches the two option handlers. A 100 ms Timer,
 * started in onResume and cancelled in onPause, counts elapsedMillis toward the skip time that
 * unlocks closing, and refreshes the match start text until a vote hides it. Voting persists the
 * choice, animates a bar sized by the option's vote share, posts the choice through submitPoll,
 * and when the bar animation ends revealResults swaps the options for percentages and the ad
 * content.
 */
package com.dordelor.ads.interactive.prediction;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dordelor.ads.CoreAdListener;
import com.dordelor.ads.MySingleton;
import com.dordelor.ads.R;
import com.dordelor.ads.StaticAdHelper;
import com.dordelor.ads.winnerpoll.WinnerPollAdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the first two entries of the question's options are shown, voted on or counted, so the
 * question needs at least two.
 */
public class PredictionNewActivity extends AppCompatActivity {

    /**
     * True once this question has a stored vote, either from a previous launch or from a tap here;
     * while true both option taps do nothing.
     */
    private boolean polled = false;

    private PredictionDataNew data;
    /**
     * Raw list holding PredictionOption entries, cast at each use; it is the same list the
     * question returns, so addVote changes are seen by revealResults.
     */
    private List options;
    private PredictionQuestion question;

    private Timer timer;

    /**
     * Milliseconds counted by the progress timer, 100 per tick; it is only reset when a new
     * instance is created, so a pause and resume continues the count.
     */
    private long elapsedMillis = 0;
    /**
     * Every callback site checks this for null, so the activity also works when setAdListener was
     * never called.
     */
    private static CoreAdListener adListener;


    private boolean loaded = false;
    /**
     * Set by hideCountdown so later timer ticks stop calling updateCountdownText, which would
     * otherwise make the countdown views visible again.
     */
    private boolean countdownHidden = false;

    /**
     * The listener is static and outlives this activity. The impression fires as soon as it is set, not
     * when the activity appears.
     */
    public static void setAdListener(CoreAdListener adListener) {
        PredictionNewActivity.adListener = adListener;
        // A null argument first clears the stored listener and then throws a NullPointerException
        // on this call.
        adListener.onAdImpression();
    }

    private WinnerPollAdView pollAdView;

    /**
     * Loads the image through Fresco with a box blur of radius 13 and shows the view only after
     * the controller is set; a null uri or any failure leaves the view unchanged.
     */
    private void loadBlurredImage(String uri,SimpleDraweeView simpleDraweeView) {
        if (uri!=null){
            try {
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(uri))
                        .setPostprocessor(new IterativeBoxBlurPostProcessor(13))
                        .build();

                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(simpleDraweeView.getController())
                        .build();

                simpleDraweeView.setController(controller);
                simpleDraweeView.setVisibility(View.VISIBLE);
            }
            catch (Exception ignore){}
        }

    }



    /**
     * Blocks a second poll request while one is in flight; cleared by both the success and error
     * listeners in submitPoll.
     */
    private boolean requestPending = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The intent must carry a PredictionDataNew under "data"; a missing extra fails with a
        // NullPointerException on the next line, outside any catch.
        data = (PredictionDataNew) intent.getSerializableExtra("data");
        question = data.getQuestion();
        options = question.getOptions();

        // Applied before setContentView so the layout inflates with the theme chosen by position:
        // 1 selects style b, any other value style a.
        setTheme(data.position == 1 ? R.style.b : R.style.a);

        setContentView(R.layout.e);
        pollAdView = findViewById(R.id.I);

        SharedPreferences sp=this.getSharedPreferences("prediction", Context.MODE_PRIVATE);
        // The key is "polled_" plus the question id and the value is the chosen option id; the
        // empty default means no vote, and any stored value counts as voted.
        String votedOptionId=sp.getString("polled_"+data.getQuestion().getId(),"");
        polled = !votedOptionId.equals("");

        ((CircularProgressIndicator) findViewById(R.id.N0)).setMax((int) data.getSkipTime());
        ((CircularProgressIndicator) findViewById(R.id.N0)).setProgress((int) data.getSkipTime());

        // The close view starts dimmed; the timer raises it to full opacity once elapsedMillis
        // reaches the skip time.
        findViewById(R.id.S).setAlpha(0.5f);

        // Close is only allowed once the skip time has elapsed
        findViewById(R.id.S).setOnClickListener(v -> {
            // Equivalent to elapsedMillis >= skip time; earlier taps are ignored, and the back key
            // is ignored too, so this is the only way to close.
            if (!(elapsedMillis < data.getSkipTime())) {
                if (adListener!=null) adListener.onAdClosed();
                finish();
            }
        });

        findViewById(R.id.H).setOnClickListener(v -> {
            try {
                if (adListener != null) adListener.onAdClicked();
                // Exceptions are swallowed so a bad URL, or no app to handle ACTION_VIEW, leaves
                // the ad open instead of crashing it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getClickUrl()));
                startActivity(i);
            } catch (Exception ignore) {
            }
        });

        bindViews();
    }


    /**
     * Fills the pre-vote and post-vote views and attaches all click handlers; setup failures are
     * caught as one block, so the listeners below are attached even if binding stopped early.
     */
    private void bindViews() {
        try {
            ((TextView) findViewById(R.id.k1)).setText(((PredictionOption) options.get(0)).getTitle());
            ((TextView) findViewById(R.id.t1)).setText(((PredictionOption) options.get(1)).getTitle());

            ((TextView) findViewById(R.id.l1)).setText(((PredictionOption) options.get(0)).getTitle());
            ((TextView) findViewById(R.id.u1)).setText(((PredictionOption) options.get(1)).getTitle());


            // An option without an image URL has both of its image views removed from the layout
            // rather than left empty.
            if (((PredictionOption) options.get(0)).getImageUrl()!=null) {
                ((SimpleDraweeView)findViewById(R.id.h1)).setImageURI(((PredictionOption) options.get(0)).getImageUrl());
                ((SimpleDraweeView)findViewById(R.id.i1)).setImageURI(((PredictionOption) options.get(0)).getImageUrl());
            }
            else {
                findViewById(R.id.h1).setVisibility(View.GONE);
                findViewById(R.id.i1).setVisibility(View.GONE);
            }

            if (((PredictionOption) options.get(1)).getImageUrl()!=null) {
                ((SimpleDraweeView)findViewById(R.id.q1)).setImageURI(((PredictionOption) options.get(1)).getImageUrl());
                ((SimpleDraweeView)findViewById(R.id.r1)).setImageURI(((PredictionOption) options.get(1)).getImageUrl());
            }
            else {
                findViewById(R.id.q1).setVisibility(View.GONE);
                findViewById(R.id.r1).setVisibility(View.GONE);
            }


            ((SimpleDraweeView)findViewById(R.id.P0)).setImageURI(question.getImageUrl());
            loadBlurredImage(question.getImageUrl(),findViewById(R.id.L));

            ((SimpleDraweeView)findViewById(R.id.G)).setImageURI(data.getIconUrl());

            ((TextView) findViewById(R.id.z1)).setText(formatWithCommas(data.getQuestion().getTotalVotes() + "") + " total votes");



            ((TextView) findViewById(R.id.O0)).setText(data.getQuestion().getText());

            GradientDrawable gradientDrawable=new GradientDrawable();
            // Color.parseColor throws on a malformed string; the catch below then skips the rest
            // of this block, including the starting offset of the result panel.
            gradientDrawable.setColor(Color.parseColor(data.getCardColor()));
            gradientDrawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.p));
            findViewById(R.id.R).setBackground(gradientDrawable);

            ((TextView) findViewById(R.id.R)).setText(data.getContentType());
            ((TextView) findViewById(R.id.R)).setTextColor(Color.parseColor(data.getCtaColor()));



            // The result panel starts pushed down and fully transparent; revealResults slides it
            // back to zero and fades it in.
            findViewById(R.id.P).setTranslationY(getResources().getDimensionPixelSize(R.dimen.c));
            findViewById(R.id.P).setAlpha(0);


        }catch (Exception ignore){}



        findViewById(R.id.P).setOnClickListener(view -> {
            try {
                if (adListener!=null) adListener.onAdClicked();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getClickUrl()));
                startActivity(i);
            } catch (Exception ignore) {
            }
        });

        findViewById(R.id.G).setOnClickListener(view -> {
            // The icon counts as a click only after fadeInResultButton has made it visible.
            if (findViewById(R.id.G).getVisibility()==View.VISIBLE) {
                try {
                    if (adListener!=null) adListener.onAdClicked();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getClickUrl()));
                    startActivity(i);
                } catch (Exception ignore) {
                }
            }
        });

        findViewById(R.id.g1).setOnClickListener(v -> {

            // The polled check makes the vote one-time per question, also across launches, because
            // the flag was restored from preferences.
            if (!polled) {
                try {
                    ((PredictionOption) options.get(0)).addVote();
                    // The total is raised before the share is computed, so the new vote is in both
                    // numerator and denominator: 2 of 5 votes becomes 3 of 6, an alpha of 0.5.
                    question.setTotalVotes(question.getTotalVotes() + 1);
                    float alpha = (((PredictionOption) options.get(0)).getVotes() * 1.0f) / (question.getTotalVotes() * 1f);

                    ((TextView) findViewById(R.id.z1)).setText(formatWithCommas(question.getTotalVotes() + "") + " total votes");

                    hideCountdown();


                    // Position 1 gets a 60 percent opaque highlight and recolored titles; other
                    // positions get the opaque color.
                    if (data.getPosition()==1) {
                        int color = ColorUtils.setAlphaComponent(getResources().getColor(R.color.b), (int) (0.6f * 255));
                        findViewById(R.id.n1).setBackgroundColor(color);
                        ((TextView)findViewById(R.id.k1)).setTextColor(getResources().getColor(R.color.a));
                        ((TextView)findViewById(R.id.t1)).setTextColor(getResources().getColor(R.color.a));

                    }
                    else {
                        findViewById(R.id.n1).setBackgroundColor(getResources().getColor(R.color.b));
                    }

                    // Uses the measured width, so the bar container must already be laid out. With
                    // a width of 900 px and alpha 0.333, barWidth is 299 px.
                    int barWidth = (int) (findViewById(R.id.M0).getMeasuredWidth() * alpha);
                    findViewById(R.id.Y0).setVisibility(View.GONE);
                    String color = "#4A4A4A";
                    int color2 = ColorUtils.setAlphaComponent(Color.parseColor(color), (int) (0.6f * 255));

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    lp.width = barWidth;

                    findViewById(R.id.o1).setLayoutParams(lp);
                    // The bar is moved left by its own width so the animation below slides it in
                    // from the left edge to its resting place.
                    findViewById(R.id.o1).setTranslationX(-barWidth);

                    color = ((PredictionOption) options.get(0)).getColor();
                    // Blending 20 percent toward black gives a darker shade of the option's color
                    // for the bar.
                    color2 = ColorUtils.blendARGB(Color.parseColor(color), Color.parseColor("#000000"), 0.2f);
                    findViewById(R.id.o1).setBackgroundColor(color2);

                    // Slide duration scales with the option's share of the votes
                    int millis = alpha <= 0.3 ? 550 : alpha <= 0.7 ? 950 : 1500;

                    // The bracket is scaled by the share: alpha 0.5 falls in the 950 bracket and
                    // gives 475 ms, alpha 0.2 gives 110 ms.
                    millis = (int) (alpha * millis);

                    // The vote is stored before the animation starts; apply writes asynchronously,
                    // and the key matches the one read in onCreate.
                    SharedPreferences.Editor editor = getSharedPreferences("prediction", Context.MODE_PRIVATE).edit();
                    editor.putString("polled_"+question.getId(), ((PredictionOption) options.get(0)).getId()+"").apply();
                    StaticAdHelper.markPollAnswered(question.getId()+"",getApplicationContext());

                    // Set before the animation so a second tap during the slide is ignored.
                    polled = true;

                    findViewById(R.id.o1).animate().translationX(0).setDuration(millis).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(@NonNull Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(@NonNull Animator animation) {
                            // The results appear only after the bar has finished sliding in.
                            revealResults();
                        }

                        @Override
                        public void onAnimationCancel(@NonNull Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(@NonNull Animator animation) {

                        }
                    });
                    // Sent after the local update, so the shown counts do not wait on the network.
                    submitPoll((((PredictionOption) options.get(0)).getId() + ""));

                } catch (Exception ignore) {
                }
            }
        });

        // Mirrors the first option's handler, but the bar for this option enters from the right.
        findViewById(R.id.p1).setOnClickListener(v -> {
            if (!polled) {
                try {
                    ((PredictionOption) options.get(1)).addVote();
                    question.setTotalVotes(question.getTotalVotes() + 1);
                    float alpha = (((PredictionOption) options.get(1)).getVotes() * 1.0f) / (question.getTotalVotes() * 1f);

                    ((TextView) findViewById(R.id.z1)).setText(formatWithCommas(question.getTotalVotes() + "") + " total votes");

                    hideCountdown();

                    if (data.getPosition()==1) {
                        int color = ColorUtils.setAlphaComponent(getResources().getColor(R.color.b), (int) (0.6f * 255));
                        findViewById(R.id.n1).setBackgroundColor(color);
                        ((TextView)findViewById(R.id.k1)).setTextColor(getResources().getColor(R.color.a));
                        ((TextView)findViewById(R.id.t1)).setTextColor(getResources().getColor(R.color.a));

                    }
                    else {
                        findViewById(R.id.n1).setBackgroundColor(getResources().getColor(R.color.b));

                    }

                    // Measured width of the bar container; this is zero until layout has run.
                    int fullWidth = findViewById(R.id.M0).getMeasuredWidth();


                    findViewById(R.id.Y0).setVisibility(View.GONE);


                    int barWidth = (int) (fullWidth * alpha);
                    // With alpha 0.25 this picks 550 and then scales it to 137 ms.
                    int millis = alpha <= 0.3 ? 550 : alpha <= 0.7 ? 950 : 1500;

                    millis = (int) (alpha * millis);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The first bar takes the remainder: a width of 900 and alpha 0.25 give
                    // barWidth 225, so it gets 675 px.
                    lp.width = fullWidth - barWidth;
                    SharedPreferences.Editor editor = getSharedPreferences("prediction", Context.MODE_PRIVATE).edit();
                    editor.putString("polled_"+question.getId(), ((PredictionOption) options.get(1)).getId()+"").apply();

                    StaticAdHelper.markPollAnswered(question.getId()+"",getApplicationContext());

                    polled = true;

                    findViewById(R.id.o1).setLayoutParams(lp);
                    // This option's bar starts barWidth to the right and slides back to zero,
                    // entering from the right edge.
                    findViewById(R.id.w1).setTranslationX(barWidth);
                    findViewById(R.id.w1).animate().translationX(0).setDuration(millis).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(@NonNull Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(@NonNull Animator animation) {
                            revealResults();
                        }

                        @Override
                        public void onAnimationCancel(@NonNull Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(@NonNull Animator animation) {

                        }
                    });


                    String color = ((PredictionOption) options.get(1)).getColor();
                    int color2 = ColorUtils.blendARGB(Color.parseColor(color), Color.parseColor("#000000"), 0.2f);
                    findViewById(R.id.w1).setBackgroundColor(color2);


                    // Same request as the first option, with this option's id.
                    submitPoll((((PredictionOption) options.get(1)).getId() + ""));

                } catch (Exception ignore) {
                }
            }
        });

    }


    @Override
    public void onBackPressed() {

    }

    /**
     * Cancels any earlier timer first so repeated onResume calls never run two tickers.
     */
    private void startProgressTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Ticks every 100 ms on the Timer's background thread; the view work is posted to the UI
        // thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Animated progress updates exist only from API 24; older devices jump
                            // to the value.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                ((CircularProgressIndicator) findViewById(R.id.N0)).setProgress((int) (data.getSkipTime() - elapsedMillis), true);

                            } else {
                                ((CircularProgressIndicator) findViewById(R.id.N0)).setProgress((int) (data.getSkipTime() - elapsedMillis));

                            }

                            // The step equals the timer period, so elapsedMillis follows wall time
                            // only while ticks are not delayed.
                            elapsedMillis += 100;
                            // Checked after every tick, not only at the exact moment, so the close
                            // view stays at full opacity from then on.
                            if (elapsedMillis >= data.getSkipTime()) {
                                findViewById(R.id.S).setAlpha(1);
                            }

                            if (!countdownHidden) {
                                updateCountdownText();
                            }

                        } catch (Exception ignore) {

                        }
                    }
                });
            }
        }, 0, 100);
    }

    /**
     * Called once the vote bar animation ends; it hides the option rows, fades the result layers
     * in and the question image out, then shows either the ad image or the inline poll view.
     */
    private void revealResults() {
        try {

            findViewById(R.id.j1).setVisibility(View.GONE);
            findViewById(R.id.s1).setVisibility(View.GONE);

            findViewById(R.id.J).setVisibility(View.VISIBLE);
            findViewById(R.id.K).setVisibility(View.VISIBLE);
            findViewById(R.id.J).animate().alpha(1).setDuration(200);
            findViewById(R.id.K).animate().alpha(1).setDuration(200);
            // The blurred question backdrop fades out more slowly than the results fade in.
            findViewById(R.id.L).animate().alpha(0).setDuration(650);




            // Waits 100 ms on the main looper before the icon, blurred ad image and ad content
            // fade in, so they follow the first fades.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    fadeInResultButton();
                    loadBlurredImage(data.getImageUrl(),findViewById(R.id.M));
                    findViewById(R.id.M).animate().alpha(1).setDuration(550);

                    // optionsInline chooses between the plain ad image and the inline poll view.
                    if (!data.optionsInline) {
                        findViewById(R.id.H).setVisibility(View.VISIBLE);
                        findViewById(R.id.H).animate().alpha(1).setDuration(550);
                    } else {
                        pollAdView.setVisibility(View.VISIBLE);
                        pollAdView.animate().alpha(1).setDuration(550);
                    }
                }
            }, 100);

            findViewById(R.id.P0).animate().alpha(0).setDuration(650).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    // Removed from layout only after its fade finishes, so the fade stays visible.
                    findViewById(R.id.P0).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });


            if (!data.isOptionsInline()) {
                ((SimpleDraweeView)findViewById(R.id.H)).setImageURI(data.getImageUrl());
            } else {
                // Inline mode hands the options array, this activity and the position to the poll
                // view.
                pollAdView.setOddsData(data.optionsArray, this,data.position);
            }

            findViewById(R.id.j1).setScaleX(0.6f);
            findViewById(R.id.s1).setScaleY(0.6f);

            // The share is truncated to an int and the second option shows 100 minus it, so both
            // always add up to 100: 1 of 3 votes shows 33% and 67%.
            int percentOne = (int) (((PredictionOption) options.get(0)).getVotes() / (question.getTotalVotes() * 1f) * 100);

            findViewById(R.id.m1).setVisibility(View.VISIBLE);
            findViewById(R.id.v1).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.m1)).setText(percentOne + "%");
            ((TextView) findViewById(R.id.v1)).setText((100 - percentOne) + "%");

            // Reverses the offset set in bindViews: the panel slides up to zero and fades in over
            // 200 ms.
            findViewById(R.id.P).setVisibility(View.VISIBLE);
            findViewById(R.id.P).animate().alpha(1).setDuration(200);
            findViewById(R.id.P).animate().translationY(0).setDuration(200);



        } catch (Exception ignore) {

        }
    }

    /**
     * Reveals the icon, which also makes its click handler act.
     */
    private void fadeInResultButton() {
        findViewById(R.id.G).setVisibility(View.VISIBLE);
        findViewById(R.id.G).animate().alpha(1).setDuration(200);
    }

    /**
     * Sets countdownHidden first so timer ticks stop updating the countdown, then fades the
     * countdown and the label out over 200 ms and removes them when each fade ends.
     */
    private void hideCountdown() {
        LinearLayout countdownLayout = findViewById(R.id.D0);
        RelativeLayout resultLabel = findViewById(R.id.C0);

        countdownHidden = true;

        countdownLayout.animate()
                .alpha(0f)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {}

                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        countdownLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {}

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {}
                });

        resultLabel.animate()
                .alpha(0f)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {}

                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        resultLabel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {}

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {}
                });
    }

    /**
     * Runs on every timer tick until a vote hides it, recomputing from the current clock so the
     * text tracks real time.
     */
    private void updateCountdownText() {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(question.getStartTime()));

            Calendar calendar2 = Calendar.getInstance();
            long futureDateInMillis = question.getStartTime();
            long currentTimeInMillis = calendar2.getTimeInMillis();
            // A positive value means the start is in the future; zero or less means it has
            // started.
            long countdownInMillis = futureDateInMillis - currentTimeInMillis;

            long hours;
            long minutes;
            long seconds;
            long days;

            // Within four hours of the start a live countdown is shown, otherwise the start time
            if (countdownInMillis <= 4 * 60 * 60 * 1000) {
                if (countdownInMillis > 0) {
                    // Splits the remainder into parts: 3,723,000 ms gives 1 h 2 m 3 s and displays
                    // "01h : 02m", while 125,000 ms gives "02m : 05s".
                    seconds = countdownInMillis / 1000 % 60;
                    minutes = countdownInMillis / (60 * 1000) % 60;
                    hours = countdownInMillis / (60 * 60 * 1000) % 24;
                    days = TimeUnit.MILLISECONDS.toDays(countdownInMillis);

                    String time2 = "";
                    if (days > 1) {
                        time2 = days + " days";
                    } else if (days == 1 && hours == 0) {
                        time2 = "1 day";
                    } else if (days == 1 && hours == 1) {
                        time2 = "1 day & 1 hour";
                    } else if (days > 0 && hours > 1) {
                        time2 = days + " day & " + hours + " hours";
                    } else if (hours > 0) {
                        time2 = String.format("%02d", hours) + "h : " + String.format("%02d", minutes) + "m";
                    } else {
                        time2 = String.format("%02d", minutes) + "m : " + String.format("%02d", seconds) + "s";
                    }

                    findViewById(R.id.D0).setVisibility(View.VISIBLE);
                    findViewById(R.id.C0).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.b1)).setText("Match starts in:");
                    ((TextView) findViewById(R.id.y1)).setText(time2);
                } else {
                    // Once the start has passed, the countdown is swapped for the other label.
                    findViewById(R.id.D0).setVisibility(View.GONE);
                    findViewById(R.id.C0).setVisibility(View.VISIBLE);
                }
            } else {
                if (countdownInMillis > 0) {
                    // Twelve-hour time with an AM/PM marker, and a second format with the day and
                    // short month name for dates beyond tomorrow.
                    DateFormat sdf = new SimpleDateFormat("hh:mm a");
                    DateFormat sdf2 = new SimpleDateFormat("dd MMM");
                    sdf.setTimeZone(TimeZone.getDefault());

                    String time = "";
                    String time2 = "";
                    try {
                        Date date = new Date(calendar.getTimeInMillis());
                        time = sdf.format(date);
                        time2 = sdf2.format(date);
                    } catch (Exception e) {
                        // On failure the strings stay empty and the label still shows with its
                        // prefix.
                        Log.e("fixDateMatchDateError", e.getMessage() + "");
                    }

                    // StaticAdHelper decides whether the start falls today or tomorrow, which
                    // replaces the date part.
                    if (StaticAdHelper.isToday(calendar)) {
                        ((TextView) findViewById(R.id.y1)).setText("Today, " + time);
                    } else if (StaticAdHelper.isTomorrow(calendar)) {
                        ((TextView) findViewById(R.id.y1)).setText("Tomorrow, " + time);
                    } else {
                        ((TextView) findViewById(R.id.y1)).setText(time2 + ", " + time);
                    }

                    findViewById(R.id.D0).setVisibility(View.VISIBLE);
                    findViewById(R.id.C0).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.b1)).setText("Match starts at:");
                } else {
                    findViewById(R.id.D0).setVisibility(View.GONE);
                    findViewById(R.id.C0).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any failure only logs, and the views stay in their last state until the next tick.
            Log.e("starting exception", e.getMessage() + "");
        }
    }



    // Groups digits with commas: the last three together, then pairs (e.g. 12,34,567)
    public String formatWithCommas(String str) {
        try {
            // Existing commas are stripped first, so an already formatted value is regrouped
            // rather than doubled.
            str = str.replace(",", "");

            // The last digit is held apart and appended after the loop; an empty string throws
            // here and the method returns "".
            char lastChar = str.charAt(str.length() - 1);

            String ans = "";
            // k counts digits placed from the right, leaving out the last one; a comma goes in
            // after every second one unless i is the leftmost position. "54321" becomes "54,32"
            // plus "1", giving "54,321".
            for (int i = str.length() - 2, k = 0; i >= 0; i--, k++) {
                ans = str.charAt(i) + ans;

                if ((k + 1) % 2 == 0 && i > 0) {
                    ans = "," + ans;
                }
            }
            ans += lastChar;
            return ans;
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * Posts the chosen option id for this question to the updatePoll endpoint; the response body
     * is not read, only used to clear requestPending.
     */
    public void submitPoll(String id) {
        // A tap while a request is in flight is dropped, not queued.
        if (requestPending) {
            return;
        }

        requestPending = true;

        String url = StaticAdHelper.getServerUrl() + "post/v2/updatePoll";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            requestPending = false;
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                requestPending = false;
            }
        }) {
            @Override
            public byte[] getBody() {
                // The body is a JSON object with the question id under "poll_id" and the option id
                // under "poid".
                JSONObject params = new JSONObject();

                try {
                    params.put("poll_id", question.getId());
                    params.put("poid", id);
                } catch (JSONException ignore) {
                }

                return params.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map getHeaders() throws AuthFailureError {
                Map params = new HashMap();
                params.put("Content-Type", "application/json; charset=UTF-8");

                return params;
            }
        };

        // The request is added to the queue held by MySingleton and runs asynchronously; the
        // listeners above fire later.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticking while paused; elapsedMillis keeps its value so the skip countdown resumes
        // where it stopped.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display too, so the skip countdown only starts once the activity is
        // resumed.
        startProgressTimer();
    }
}
