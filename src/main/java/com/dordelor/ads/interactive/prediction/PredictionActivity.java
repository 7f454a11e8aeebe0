/*
 * Runs a full-screen, two-option match poll whose data comes from a serialized PredictionAd in the
 * launch intent. onCreate picks the theme, checks SharedPreferences for a vote already stored for
 * this poll, wires the close and result clicks, and calls bindViews to fill the views and attach
 * the vote handlers. While the activity is resumed, a 100 ms timer drains the close ring, unlocks
 * closing once the skip time has passed, and refreshes the match countdown until a vote hides it.
 * A vote updates the local tallies, slides a fill bar, stores the choice, posts it to the server
 * and then reveals percentages, the result image and the call-to-action. The static listener is
 * shared by all instances and receives the shown, clicked and closed events.
 */
package com.dordelor.ads.interactive.prediction;

import android.animation.Animator;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import network.FixturesRequest;

import ad.interstitial.loader.PredictionListener;
import ad.interstitial.loader.AdNetworkManager;
import ad.interstitial.loader.ColorIds;
import ad.interstitial.loader.PredictionViewIds;
import ad.interstitial.loader.PredictionLayoutIds;
import ad.interstitial.loader.StyleIds;
import ad.interstitial.loader.AdUtils;

import dimens.PredictionDimenIds;
import imaging.DraweeControllerBuilders;
import postprocessors.ImageResizeProcessor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictionActivity extends AppCompatActivity {
    /**
     * Static, so every instance reports to whatever was last passed to setListener4. It stays null
     * until then, which is why each use below checks it first.
     */
    private static PredictionListener listener;
    private PredictionAd prediction;
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so startProgressTimer replaces it on
     * every resume and onPause cancels it.
     */
    private Timer timer;
    /**
     * Starts from SharedPreferences in onCreate, so a poll answered in an earlier session rejects
     * new taps. Either option handler sets it true before its animation starts.
     */
    private boolean hasVoted = false;
    /**
     * Grows by 100 on each timer tick and is never reset, so the close countdown carries on after
     * a pause instead of starting over.
     */
    private long elapsedMillis = 0;
    /**
     * Once true, the timer stops calling updateCountdown, which would otherwise make the layouts
     * that hideStatusLayouts just faded out visible again.
     */
    private boolean detailsHidden = false;
    /**
     * Set while a vote request is in flight; submitPollVote drops any call made while it is set,
     * and both response callbacks clear it.
     */
    private boolean submitting = false;

    /**
     * With nothing here, the back key does nothing, and the close button is the only way out once
     * the skip time has passed.
     */
    @Override
    public void onBackPressed() {
        // Disable back press
    }

    /**
     * Each option name and logo is written to both the voting row and the result row, so the
     * results show the same labels. A parse failure, such as Color.parseColor on a malformed
     * string, jumps to the catch and skips the rest of the block, but the click listeners below
     * are attached anyway.
     */
    private void bindViews() {
        try {
            ((TextView) findViewById(PredictionViewIds.firstOptionName)).setText(prediction.getSubtitle());
            ((TextView) findViewById(PredictionViewIds.secondOptionName)).setText(prediction.getFooterText());

            ((TextView) findViewById(PredictionViewIds.firstOptionResultName)).setText(prediction.getSubtitle());
            ((TextView) findViewById(PredictionViewIds.secondOptionResultName)).setText(prediction.getFooterText());

            ((SimpleDraweeView) findViewById(PredictionViewIds.firstOptionLogo)).setImageURI(prediction.getDescription());
            ((SimpleDraweeView) findViewById(PredictionViewIds.secondOptionLogo)).setImageURI(prediction.getFooterIconUrl());

            ((SimpleDraweeView) findViewById(PredictionViewIds.firstOptionResultLogo)).setImageURI(prediction.getDescription());
            ((SimpleDraweeView) findViewById(PredictionViewIds.secondOptionResultLogo)).setImageURI(prediction.getFooterIconUrl());

            ((SimpleDraweeView) findViewById(PredictionViewIds.previewImage)).setImageURI(prediction.getSubUrl());
            // The preview background goes through loadImage with its resize postprocessor, while
            // the preview image above takes the raw URI.
            loadImage(prediction.getSubUrl(), (SimpleDraweeView) findViewById(PredictionViewIds.previewBackground));

            ((SimpleDraweeView) findViewById(PredictionViewIds.detailsImage)).setImageURI(prediction.getIconUrl());

            ((TextView) findViewById(PredictionViewIds.totalVotes)).setText(formatWithCommas(prediction.getTotalDuration() + "") + " total votes");

            ((TextView) findViewById(PredictionViewIds.question)).setText(AdUtils.getPredictionQuestion(prediction.getCtaLabel()));

            // The badge background is a rounded rectangle filled with the category color, with its
            // corner radius read from a dimension resource.
            GradientDrawable drawable = new GradientDrawable();
            int color = Color.parseColor(prediction.getCategory());
            drawable.setColor(color);
            float radius = getResources().getDimensionPixelSize(PredictionDimenIds.badgeCornerRadius);
            drawable.setCornerRadius(radius);
            findViewById(PredictionViewIds.badge).setBackground(drawable);

            ((TextView) findViewById(PredictionViewIds.badge)).setText(prediction.getContentType());
            ((TextView) findViewById(PredictionViewIds.badge)).setTextColor(Color.parseColor(prediction.getContentTypeCode()));


            // The CTA starts shifted down by ctaOffset and fully transparent; showResults animates
            // it back to translation 0 and alpha 1.
            findViewById(PredictionViewIds.ctaButton).setTranslationY(getResources().getDimensionPixelSize(PredictionDimenIds.ctaOffset));
            findViewById(PredictionViewIds.ctaButton).setAlpha(0);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Notifies the listener, then opens the click URL with ACTION_VIEW. If no app can handle
        // the URI, the exception is caught and the activity stays open.
        findViewById(PredictionViewIds.ctaButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (listener != null) {
                        listener.onClicked();
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(prediction.getClickUrl()));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        // Does the same as the CTA, but only after showDetailsImage has made this view VISIBLE,
        // which happens after a vote.
        findViewById(PredictionViewIds.detailsImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (findViewById(PredictionViewIds.detailsImage).getVisibility() == View.VISIBLE) {
                    try {
                        if (listener != null) {
                            listener.onClicked();
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(prediction.getClickUrl()));
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });


        findViewById(PredictionViewIds.firstOptionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Blocks a second vote, whether it was cast earlier in this session or restored
                // from preferences in onCreate.
                if (hasVoted) return;

                // The start-time field counts first-option votes and the total-duration field
                // counts all votes, so the share includes this vote. For example, 30 of 70 becomes
                // 31/71 ≈ 0.437.
                prediction.setStartTime(prediction.getStartTime() + 1);
                prediction.setTotalDuration(prediction.getTotalDuration() + 1);
                float percentage = prediction.getStartTime() / (prediction.getTotalDuration() * 1F);
                ((TextView) findViewById(PredictionViewIds.totalVotes)).setText(formatWithCommas(prediction.getTotalDuration() + "") + " total votes");


                // Sets detailsHidden and fades out the countdown and live layouts, so the result
                // view replaces them.
                hideStatusLayouts();

                // Position 1 gets the highlight at alpha 153 of 255 (60%) and recolors both option
                // names. Any other position gets the opaque highlight and leaves the name colors
                // alone.
                if (prediction.getPosition() == 1) {

                    int fadedColor = ColorUtils.setAlphaComponent(getResources().getColor(ColorIds.pollHighlight), 153);
                    findViewById(PredictionViewIds.pollBackground).setBackgroundColor(fadedColor);
                    ((TextView) findViewById(PredictionViewIds.firstOptionName)).setTextColor(getResources().getColor(ColorIds.pollHighlightText));
                    ((TextView) findViewById(PredictionViewIds.secondOptionName)).setTextColor(getResources().getColor(ColorIds.pollHighlightText));

                } else {
                    findViewById(PredictionViewIds.pollBackground).setBackgroundColor(getResources().getColor(ColorIds.pollHighlight));

                }

                // The bar's measured pixel width times the share gives the fill width; a 1000 px
                // bar at 0.437 gives 436 px.
                int width = findViewById(PredictionViewIds.pollBar).getMeasuredWidth();
                int votedWidth = (int) (width * percentage);

                findViewById(PredictionViewIds.pollDivider).setVisibility(View.GONE);

                ColorUtils.setAlphaComponent(Color.parseColor("#4A4A4A"), 153);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.width = votedWidth;

                // The fill is sized to its share and then shifted left by its own width, so the
                // animation below slides it in from the left edge to 0.
                findViewById(PredictionViewIds.firstOptionFill).setLayoutParams(layoutParams);
                findViewById(PredictionViewIds.firstOptionFill).setTranslationX(-votedWidth);

                // The fill color is the poll background color mixed 20% toward black, which makes
                // it slightly darker.
                int color2 = ColorUtils.blendARGB(Color.parseColor(prediction.getBackgroundColor()), Color.parseColor("#000000"), (float) 0.2);

                findViewById(PredictionViewIds.firstOptionFill).setBackgroundColor(color2);


                // Animation Timing
                int animTiming = 0;
                // A larger share gives a longer animation, in three bands: 0.2 gives 110 ms, 0.5
                // gives 475 ms and 0.9 gives 1350 ms. The bands are not continuous: 0.3 gives 165
                // ms, but a share just above it gives about 285 ms.
                if (percentage <= 0.3) {
                    animTiming = (int) (percentage * 550);
                } else if (percentage <= 0.7) {
                    animTiming = (int) (percentage * 950);
                } else {
                    animTiming = (int) (percentage * 1500);
                }

                // The key is "polled_" plus the video URL, "_" and the CTA label, and the value is
                // the chosen option's title. onCreate reads the same key, and any non-empty value
                // counts as a vote. Mode 0 is MODE_PRIVATE, and apply writes to disk in the
                // background.
                SharedPreferences settings = getSharedPreferences("prediction", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("polled" + "_" + prediction.getVideoUrl() + "_" + prediction.getCtaLabel(), prediction.getTitle()).apply();


                // Set before the animation starts, so a tap during the slide is already rejected.
                hasVoted = true;
                // When the slide ends, showResults swaps in the percentages and the result image.
                findViewById(PredictionViewIds.firstOptionFill).animate().translationX(0).setDuration(animTiming).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        showResults();

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });


                // Sends the first option's title. If an earlier request is still pending, this
                // call is dropped.
                submitPollVote(prediction.getTitle());

            }
        });


        // Mirrors the first option, but counts in the end-time field and brings its fill in from
        // the right.
        findViewById(PredictionViewIds.secondOptionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (hasVoted) return;

                // The end-time field holds the second option's tally; with 40 of 99 before this
                // tap, the share becomes 41/100 = 0.41.
                prediction.setEndTime(prediction.getEndTime() + 1);
                prediction.setTotalDuration(prediction.getTotalDuration() + 1);
                float percentage = prediction.getEndTime() / (prediction.getTotalDuration() * 1F);
                ((TextView) findViewById(PredictionViewIds.totalVotes)).setText(formatWithCommas(prediction.getTotalDuration() + "") + " total votes");

                hideStatusLayouts();

                // The highlight rule is the same as for the first option, based on position 1.
                if (prediction.getPosition() == 1) {

                    int fadedColor = ColorUtils.setAlphaComponent(getResources().getColor(ColorIds.pollHighlight), 153);
                    findViewById(PredictionViewIds.pollBackground).setBackgroundColor(fadedColor);
                    ((TextView) findViewById(PredictionViewIds.secondOptionName)).setTextColor(getResources().getColor(ColorIds.pollHighlightText));
                    ((TextView) findViewById(PredictionViewIds.firstOptionName)).setTextColor(getResources().getColor(ColorIds.pollHighlightText));


                } else {
                    findViewById(PredictionViewIds.pollBackground).setBackgroundColor(getResources().getColor(ColorIds.pollHighlight));

                }


                // The width comes from the same pollBar measurement the first option uses.
                int width = findViewById(PredictionViewIds.pollBar).getMeasuredWidth();

                findViewById(PredictionViewIds.pollDivider).setVisibility(View.GONE);

                // This holds the second option's share in pixels; a 1000 px bar at 0.6 gives 600.
                int quarterVoted = (int) (width * percentage);

                // Animation Timing
                int animTiming = 0;
                // The same three timing bands as the first option, applied to the second option's
                // share.
                if (percentage <= 0.3) {
                    animTiming = (int) (percentage * 550);
                } else if (percentage <= 0.7) {
                    animTiming = (int) (percentage * 950);
                } else {
                    animTiming = (int) (percentage * 1500);
                }

                // The first option's fill takes the remaining width, 400 px in the 1000/600
                // example, while the second fill starts shifted right by 600 and slides back to 0.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.width = width - quarterVoted;

                SharedPreferences settings = getSharedPreferences("prediction", 0);
                SharedPreferences.Editor editor = settings.edit();
                // The same key as the first option, but the second option's body title is stored
                // as the value.
                editor.putString("polled" + "_" + prediction.getVideoUrl() + "_" + prediction.getCtaLabel(), prediction.getBodyTitle()).apply();

                hasVoted = true;

                findViewById(PredictionViewIds.firstOptionFill).setLayoutParams(layoutParams);

                findViewById(PredictionViewIds.secondOptionFill).setTranslationX(quarterVoted);


                // As with the first option, showResults runs once the fill reaches its resting
                // position.
                findViewById(PredictionViewIds.secondOptionFill).animate().translationX(0).setDuration(animTiming).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        showResults();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });


                // The second fill uses the footer color mixed 20% toward black.
                int color = Color.parseColor(prediction.getFooterColor());
                int color2 = ColorUtils.blendARGB(color, Color.parseColor("#000000"), (float) 0.2);

                findViewById(PredictionViewIds.secondOptionFill).setBackgroundColor(color2);

                // Posts the second option's title; this is skipped if a request is already
                // pending.
                submitPollVote(prediction.getBodyTitle());

            }
        });
    }

    /**
     * Swaps the vote labels for the result rows and fades out the preview. After 100 ms it loads
     * the result image, background and details image, then fills in the percentages and brings in
     * the CTA. Everything sits in one try, so an exception stops the remaining steps.
     */
    private void showResults() {

        try {
            findViewById(PredictionViewIds.firstOptionVoteLabel).setVisibility(View.GONE);
            findViewById(PredictionViewIds.secondOptionVoteLabel).setVisibility(View.GONE);

            findViewById(PredictionViewIds.firstOptionResult).setVisibility(View.VISIBLE);
            findViewById(PredictionViewIds.secondOptionResult).setVisibility(View.VISIBLE);
            // The result rows fade in over 200 ms while the preview background fades out over 650
            // ms.
            findViewById(PredictionViewIds.firstOptionResult).animate().alpha(1).setDuration(200);
            findViewById(PredictionViewIds.secondOptionResult).animate().alpha(1).setDuration(200);
            findViewById(PredictionViewIds.previewBackground).animate().alpha(0).setDuration(650);

            // The runnable is posted to the main looper 100 ms after the fades start, so the
            // result image appears while the preview is still fading out.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDetailsImage();
                    loadImage(prediction.getImageUrl(), (SimpleDraweeView) findViewById(PredictionViewIds.resultBackground));
                    findViewById(PredictionViewIds.resultBackground).animate().alpha(1).setDuration(550);
                    findViewById(PredictionViewIds.resultImage).setVisibility(View.VISIBLE);
                    findViewById(PredictionViewIds.resultImage).animate().alpha(1).setDuration(550);
                }
            }, 100);

            // The preview image is set to GONE only after its fade ends, so it stays in the layout
            // during the animation.
            findViewById(PredictionViewIds.previewImage).animate().alpha(0).setDuration(650).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    findViewById(PredictionViewIds.previewImage).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            ((SimpleDraweeView) findViewById(PredictionViewIds.resultImage)).setImageURI(prediction.getImageUrl());
            findViewById(PredictionViewIds.firstOptionVoteLabel).setScaleX(0.6F);
            findViewById(PredictionViewIds.secondOptionVoteLabel).setScaleY(0.6F);

            // The percent is always worked out from the first option's tally and truncated, and
            // the second option shows the remainder so the pair adds up to 100. For example, 31/71
            // = 43.66 gives 43% and 57%.
            int percent = (int) ((prediction.getStartTime() / (prediction.getTotalDuration() * 1F)) * 100);

            findViewById(PredictionViewIds.firstOptionPercent).setVisibility(View.VISIBLE);
            findViewById(PredictionViewIds.secondOptionPercent).setVisibility(View.VISIBLE);
            ((TextView) findViewById(PredictionViewIds.firstOptionPercent)).setText(percent + "%");
            ((TextView) findViewById(PredictionViewIds.secondOptionPercent)).setText((100 - percent) + "%");

            // Both calls go to the view's single ViewPropertyAnimator, so the fade-in and the
            // slide back to 0 run together over 200 ms.
            findViewById(PredictionViewIds.ctaButton).setVisibility(View.VISIBLE);
            findViewById(PredictionViewIds.ctaButton).animate().alpha(1).setDuration(200);
            findViewById(PredictionViewIds.ctaButton).animate().translationY(0).setDuration(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reveals the details image, which also makes its click handler act from then on.
     */
    private void showDetailsImage() {
        findViewById(PredictionViewIds.detailsImage).setVisibility(View.VISIBLE);
        findViewById(PredictionViewIds.detailsImage).animate().alpha(1).setDuration(200);
    }

    /**
     * Sets detailsHidden before the fades, so the next timer tick does not call updateCountdown
     * and make these layouts visible again.
     */
    private void hideStatusLayouts() {
        LinearLayout detailsLayout = findViewById(PredictionViewIds.matchInfoLayout);
        RelativeLayout countdownLayout = findViewById(PredictionViewIds.liveLayout);

        detailsHidden = true;

        // Each layout is set to GONE only when its 200 ms fade ends, so it stops taking up space
        // after it has faded out.
        detailsLayout.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                detailsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        countdownLayout.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                countdownLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    /**
     * Treats the session-duration field as the match start time in epoch milliseconds and compares
     * it with the current time. If the start has passed, it shows the live layout. Within four
     * hours of the start, it shows a countdown; further out, it shows the start date and time.
     */
    private void updateCountdown() {
        try {
            // SETTING MATCH TIME AND DATE
            Calendar matchTimeDate = Calendar.getInstance();
            matchTimeDate.setTime(new Date(prediction.getSessionDuration()));

            Calendar currentTimeDate = Calendar.getInstance();

            long remaining = prediction.getSessionDuration() - currentTimeDate.getTimeInMillis();
            // Within four hours of the start a live countdown is shown
            if (remaining <= 4 * 3600 * 1000) {
                // A remaining time of exactly 0 or less means the match has started, and the else
                // branch shows the live layout.
                if (remaining > 0) {
                    long difference = remaining;
                    // Splits the remaining milliseconds into seconds, minutes and hours, with
                    // hours taken modulo 24. 2 h 5 min 30 s gives Hours 2, Minutes 5, Seconds 30.
                    long Seconds = difference / 1000 % 60;
                    long Minutes = difference / (60 * 1000) % 60;
                    long Hours = difference / (60 * 60 * 1000) % 24;
                    // The day count is the whole number of days; inside the four-hour window it is
                    // always 0.
                    long days = TimeUnit.MILLISECONDS.toDays(difference);

                    // The day wordings are checked first, but with days at 0 only the last two
                    // forms can be reached. Hours above 0 give "hh:mm", for example "02h : 05m";
                    // otherwise the text is "mm:ss", for example 4 min 9 s gives "04m : 09s".
                    // Exactly four hours gives "04h : 00m".
                    String hourText = days > 1 ? days + " days" : days == 1 && Hours == 0 ? "1 day" : days == 1 && Hours == 1 ? "1 day & 1 hour" : days > 0 && Hours > 1 ? days + " day & " + Hours + " hours" : Hours > 0 ? String.format("%02d", Hours) + "h : " + String.format("%02d", Minutes) + "m" : String.format("%02d", Minutes) + "m : " + String.format("%02d", Seconds) + "s";

                    // Before the start, the info layout with the countdown is shown and the live
                    // layout is hidden.
                    findViewById(PredictionViewIds.matchInfoLayout).setVisibility(View.VISIBLE);
                    findViewById(PredictionViewIds.liveLayout).setVisibility(View.GONE);

                    ((TextView) findViewById(PredictionViewIds.matchStatusLabel)).setText("Match starts in:");
                    ((TextView) findViewById(PredictionViewIds.matchTime)).setText(hourText);
                } else {
                    // Once the start time has passed, the live layout replaces the countdown.
                    findViewById(PredictionViewIds.matchInfoLayout).setVisibility(View.GONE);
                    findViewById(PredictionViewIds.liveLayout).setVisibility(View.VISIBLE);

                }
            } else {
                // SETTING MATCH DATE to TODAY, TOMORROW OR DAY AND MONTH //

                if (remaining > 0) {


                    // df gives 12-hour time with an AM/PM marker, and df2 gives the day number and
                    // short month name, both in the default locale.
                    DateFormat df = new SimpleDateFormat("hh:mm a");
                    DateFormat df2 = new SimpleDateFormat("dd MMM");

                    TimeZone tz = TimeZone.getDefault();
                    df.setTimeZone(tz);
                    String finalTime = "";
                    String finalMatchDate = "";
                    try {
                        // If formatting fails, the error is logged and the empty strings are used,
                        // so the label shows only the prefix and a comma.
                        Date date = new Date(matchTimeDate.getTimeInMillis());
                        finalTime = df.format(date);
                        finalMatchDate = df2.format(date);
                    } catch (Exception e) {
                        Log.e("fixDateMatchDateError", "" + e.getMessage());

                        e.printStackTrace();
                    }


                    // AdUtils decides whether the match is today or tomorrow, which gives "Today,
                    // <time>" or "Tomorrow, <time>". Any other day shows the date and time.
                    if (AdUtils.isSameDay(matchTimeDate)) {
                        ((TextView) findViewById(PredictionViewIds.matchTime)).setText("Today, " + finalTime);

                    } else if (AdUtils.isTomorrow(matchTimeDate)) {
                        ((TextView) findViewById(PredictionViewIds.matchTime)).setText("Tomorrow, " + finalTime);

                    } else {
                        ((TextView) findViewById(PredictionViewIds.matchTime)).setText(finalMatchDate + ", " + finalTime);

                    }

                    // Even far from the start, the info layout is the one shown, now with "Match
                    // starts at:" and a fixed time instead of a live countdown.
                    findViewById(PredictionViewIds.matchInfoLayout).setVisibility(View.VISIBLE);
                    findViewById(PredictionViewIds.liveLayout).setVisibility(View.GONE);


                    ((TextView) findViewById(PredictionViewIds.matchStatusLabel)).setText("Match starts at:");

                } else {
                    // A past start time shows the live layout here as well.
                    findViewById(PredictionViewIds.matchInfoLayout).setVisibility(View.GONE);
                    findViewById(PredictionViewIds.liveLayout).setVisibility(View.VISIBLE);

                }
            }

        } catch (Exception e) {
            // Any failure, such as a null prediction, is logged and skipped; the timer calls this
            // method again on its next tick.
            Log.e("starting exception", "" + e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * Stores the listener in the static field and calls onShown on it straight away, so the
     * argument must not be null.
     */
    public static void setListener4(PredictionListener l) {
        listener = l;
        listener.onShown();
    }

    // ################################################################
    // ## Common Stuff To Handle Interactive Predictions
    // ################################################################
    private void loadImage(String url, SimpleDraweeView imageView) {
        // A null URL leaves the view unchanged. Otherwise a resized image request is built, the
        // view's current controller is passed in for reuse, and the view is made VISIBLE.
        if (url != null) {
            try {
                ImageRequest resize = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).D(new ImageResizeProcessor(13)).build();
                DraweeController controller = DraweeControllerBuilders.newBuilder().A(resize).setOldController(imageView.getController()).build();
                imageView.setController(controller);
                imageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels any earlier timer so only one ticks at a time, then runs every 100 ms with no
     * initial delay. TimerTask runs on a background thread, so all view work is posted with
     * runOnUiThread.
     */
    private void startProgressTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // The animated setProgress(int, boolean) overload needs API 24 (N);
                            // older devices set the value without animation.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                ((CircularProgressIndicator) findViewById(PredictionViewIds.closeProgress)).setProgress((int) (prediction.getSkipTime() - elapsedMillis), true);
                            } else {
                                ((CircularProgressIndicator) findViewById(PredictionViewIds.closeProgress)).setProgress((int) (prediction.getSkipTime() - elapsedMillis));
                            }
                            // The counter goes up after the progress is drawn, so the first tick
                            // shows the ring still full.
                            elapsedMillis += 100;

                            // Once the skip time is reached, the close button becomes fully
                            // opaque; its click handler checks the same condition.
                            if (elapsedMillis >= prediction.getSkipTime()) {
                                findViewById(PredictionViewIds.closeButton).setAlpha(1);
                            }

                            // Refreshes the countdown every tick until a vote hides the status
                            // layouts.
                            if (!detailsHidden) {
                                updateCountdown();
                            }

                        } catch (Exception e) {
                            // An exception is caught per tick, so a failed tick does not stop the
                            // timer.
                            e.printStackTrace();
                        }

                    }
                });
            }
        }, 0, 100);
    }

    // ################################################################
    // ## Lifecycle Methods
    // ################################################################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The rest of onCreate depends on the intent extra, the theme and the layout being set up
        // in this order.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The "data" extra must be a PredictionAd; if it is missing, the next line throws.
        prediction = (PredictionAd) intent.getSerializableExtra("data");

        // Theme mode 1 selects the alternate theme; it is set before setContentView so the layout
        // is inflated with it.
        setTheme(prediction.themeMode == 1 ? StyleIds.alternateTheme : StyleIds.defaultTheme);
        setContentView(PredictionLayoutIds.activityPrediction);

        SharedPreferences prefs = getSharedPreferences("prediction", 0);
        // A non-empty stored value for this poll's key means a vote was already cast, so both
        // option handlers return at once. This only blocks voting; it does not show the results
        // view.
        hasVoted = !prefs.getString("polled" + "_" + prediction.getVideoUrl() + "_" + prediction.getCtaLabel(), "").equals("");

        ((CircularProgressIndicator) findViewById(PredictionViewIds.closeProgress)).setMax((int) prediction.getSkipTime());
        ((CircularProgressIndicator) findViewById(PredictionViewIds.closeProgress)).setProgress((int) prediction.getSkipTime());

        // The close button starts at half opacity, and a tap before the skip time has passed does
        // nothing. After that, it notifies onClosed and finishes the activity.
        findViewById(PredictionViewIds.closeButton).setAlpha(0.5f);
        findViewById(PredictionViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (elapsedMillis >= prediction.getSkipTime()) {
                    if (listener != null) {
                        listener.onClosed();
                    }
                    finish();
                }
            }
        });

        // The result image opens the click URL in the same way as the CTA.
        findViewById(PredictionViewIds.resultImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (listener != null) {
                        listener.onClicked();
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(prediction.getClickUrl()));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs after the close wiring, so a failure inside bindViews' try block does not stop
        // closing.
        bindViews();
    }

    @Override
    protected void onPause() {
        // Stopping the timer while paused freezes elapsedMillis; onResume creates a fresh timer
        // that carries on from the same value.
        super.onPause();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to the foreground, which restarts the 100 ms
        // ticks.
        startProgressTimer();
    }

    // ################################################################
    // ## Utility Methods
    // ################################################################
    // Keeps the last digit apart and puts a comma before every pair of digits in front of it
    public String formatWithCommas(String text) {
        // For example, "1234567" keeps the final 7, walks "123456" from the right and adds a comma
        // after every two digits unless it has reached the first one, giving "12,34,567". "1000"
        // gives "1,000", and a single digit comes back unchanged.
        try {
            // Removes existing commas so text that is already formatted is not grouped twice.
            text = text.replace(",", "");

            // An empty string throws here; the exception is caught and the method returns "".
            char lastChar = text.charAt(text.length() - 1);

            String tempI = "";
            int k = 0;
            for (int i = text.length() - 2; i >= 0; i--) {
                tempI = text.charAt(i) + tempI;
                k++;
                // The i > 0 check stops a comma from being added before the leading digit; with
                // "100", the pair "10" gets no comma and the result is "100".
                if (k % 2 == 0 && i > 0) {
                    tempI = "," + tempI;

                }
            }

            tempI = tempI + lastChar;
            return tempI;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the vote as a POST to a fixed poll endpoint, one request at a time. The JSON body is
     * built in r(), and a success response only clears the submitting flag.
     */
    public void submitPollVote(String title) {
        if (submitting)
            return;
        submitting = true;
        FixturesRequest req = new FixturesRequest(Request.Method.POST, "https://polls.example/winner/" + "poll" + "/updateIntPredictionPoll", null, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Nothing in the response is read; clearing the flag lets a later vote be
                    // sent.
                    submitting = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is logged and the flag is cleared, but the local tallies and the
                // stored vote are left as they are.
                Log.e("xxUpdatePollErrL", "onErrorResponse: " + error);
                submitting = false;

                error.printStackTrace();
            }
        }) {

            //METHOD IS USED TO PASS PARAMETERS TO THE SERVER FILE
            @Override
            public byte[] r() {

                JSONObject posting = new JSONObject();
                try {

                    // The body carries "tf" with the option title and "mf" with the video URL; the
                    // CTA label goes in "qid" unless it is "1".
                    posting.put("tf", title);
                    posting.put("mf", prediction.getVideoUrl());



                    if (!prediction.getCtaLabel().equals("1")) {
                        posting.put("qid", prediction.getCtaLabel());
                    }

                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // String.getBytes() uses the platform default charset, which is UTF-8 on Android,
                // matching the charset declared in t().
                return posting.toString().getBytes();

            }

            @Override
            public String t() {
                // Returns the content type for the JSON body built in r().
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> z() {
                // Adds a single Content-Type header with the same JSON media type.
                Map<String, String> headerInfo = new HashMap<String, String>();
                headerInfo.put("Content-Type", "application/json; charset=UTF-8");
                return headerInfo;
            }
        };


        // The request is added to the queue held by the AdNetworkManager instance for this
        // activity; this call returns immediately.
        AdNetworkManager.getInstance(PredictionActivity.this).addToRequestQueue(req);

    }


}
