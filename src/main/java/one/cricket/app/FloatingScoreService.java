/*
 * Keeps a draggable live-score card floating over other apps, running as a foreground service with
 * an ongoing notification. onStartCommand records the match key and, on the first start request,
 * calls initialize. initialize picks a theme, inflates the card and the dismiss-button overlay,
 * starts a 4-second Timer whose display-state check starts or stops polling, adds both windows
 * through setupViews and registers a connectivity receiver. Each polled JSON reply flows
 * handleResponse → parseJson → updateFromMap, which builds a LiveMatchDetails; updateViews then
 * fills the card and refreshes notification 1338. Touch handling drags and tosses the card with
 * springs and dismisses it when it lands on the button.
 */
package one.cricket.app;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import one.cricket.app.dynamic.LiveMatchDetails;
import one.cricket.app.dynamic.TeamData;
import one.cricket.app.home.HomeActivity;
import one.cricket.app.live.NewLiveMatchActivity;
import one.cricket.app.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingScoreService extends Service {

    static {
        // Runs when the class loads, before any instance field initialiser, so the native a() is
        // already bound when baseUrl is computed for the first instance.
        System.loadLibrary("native-lib");
    }

    /**
     * Implemented in the native library loaded above. Its only use here is as the input to
     * StaticHelper.decode when baseUrl is built.
     */
    public static native String a();

    /**
     * Nothing in this class assigns this field. openLiveMatch reads it inside a try, so a null
     * value only skips the page switch.
     */
    public static NewLiveMatchActivity liveMatchActivity;
    private View floatingView;
    private LiveMatchDetails matchDetails;
    String matchDay;
    String seriesName;
    private MyApplication app;
    private TextView scoreView;
    private TextView secondScoreView;
    CountDownTimer countdownTimer;
    /**
     * Starts as "", so the first onStartCommand that carries a key takes the key-changed branch.
     * That branch touches views before initialize has inflated them, which is why its calls sit
     * inside a try.
     */
    private String matchKey = "";
    private String matchTitle = "";
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private TextView statusTextView;
    private SimpleDraweeView flag1View;
    private SimpleDraweeView flag2View;
    private String flag1Url;
    private String flag2Url;
    private TextView crrView;
    private SimpleDraweeView backgroundImageView;
    private TextView titleView;
    private TextView teamOneNameView;
    private AppCompatImageView connectionIcon;
    private TextView teamTwoNameView;
    private String rateText;
    private String scoreText;
    private TextView ballBadgeView;
    private CardView cardView;
    private Animation scaleAnimation;
    private FloatingActionButton floatingButton;
    /**
     * One Point reused for the display size. It is refreshed on every touch event and on
     * configuration changes, and every position clamp measures against it.
     */
    private Point screenSize = new Point();
    private SpringRelativeLayout springLayout;
    private SpringAnimation xSpring;
    private SpringAnimation ySpring;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private boolean screenOn;
    private Animation showAnimation;
    private Animation hideAnimation;
    private View expandedView;
    private VelocityTracker velocityTracker;
    /**
     * Wall-clock millisecond time at which the dismiss button's show animation will end, that is,
     * press time plus duration plus the 60 ms start offset. ACTION_UP compares the current time to
     * it to decide the hide animation's offset.
     */
    private long animationEndTime;
    private ProgressBar progressBar;
    /**
     * Only a starting value; initialize overwrites it from the "currentTheme" preference before
     * any view is inflated.
     */
    private int currentTheme = 1;
    private Context appContext;
    private APIPollingClient pollingClient;
    /**
     * Computed once per instance: the native string is decoded, read as UTF-8 and stripped of
     * newline characters. startPolling passes it to getSecondaryApiUrl and appends the match key
     * to the result.
     */
    private final String baseUrl = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n", "");
    private LinearLayout infoLayout;
    private AppCompatImageView statusIcon2;
    private TextView connectionText2;
    private TypedValue typedValue;
    private int themeSetting;
    /**
     * ballTypeLabel holds the latest "cb" label with double quotes removed. previousBallTypeLabel
     * receives the old label at the start of each updateFromMap call, before the new one is read.
     */
    private String ballTypeLabel = "", previousBallTypeLabel = "";
    /**
     * The short badge code derived from ballTypeLabel in updateFromMap, for example "2wd" or "W".
     * An empty string keeps the badge hidden.
     */
    private String ballType = "";
    /**
     * While true, updateViews leaves statusTextView alone, so the countdown text from
     * startCountdown is not overwritten by the match title.
     */
    boolean countdownActive;
    private boolean isNewAvailable = true;

    /**
     * Limits isScreenOn to one startPolling call per screen-on period. It is reset to 0 when the
     * display turns off or when a new match key arrives.
     */
    private int retryCount = 0;

    /**
     * Wall-clock time of the latest onStartCommand. dismiss logs the time elapsed since then. The
     * local variable of the same name in updateFromMap is unrelated.
     */
    private long startTime;
    /**
     * Set only by startPolling and cleared by stopPolling, so repeated start calls do not open a
     * second polling loop on pollingClient.
     */
    private boolean pollingActive = false;

    /**
     * Called every 4 s from the Timer thread. It starts from "display not off" and ANDs out each
     * doze, suspend, unknown or VR state; STATE_ON_SUSPEND and STATE_VR are checked only on API
     * levels that define them. For example, STATE_DOZE yields false, which resets retryCount and
     * stops polling. STATE_ON yields true, and on the first such tick polling starts.
     */
    private boolean isScreenOn() {
        int displayState = windowManager.getDefaultDisplay().getState();
        boolean isDisplayConnected = displayState != Display.STATE_OFF;
        screenOn = isDisplayConnected;
        screenOn = screenOn & displayState != Display.STATE_DOZE;
        screenOn = screenOn & displayState != Display.STATE_DOZE_SUSPEND;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            screenOn = screenOn & displayState != Display.STATE_ON_SUSPEND;
        }
        screenOn = screenOn & displayState != Display.STATE_UNKNOWN;
        screenOn = screenOn & displayState != -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            screenOn = screenOn & displayState != Display.STATE_VR;
        }
        // The first on-tick bumps retryCount to 1 and starts polling. Later on-ticks skip this
        // until an off-tick resets the count. startPolling's own pollingActive flag also ignores a
        // repeat call.
        if(screenOn) {
            if(retryCount < 1) {
                retryCount++;
                startPolling();
            }
        }
        if(!screenOn) {
            retryCount = 0;
            stopPolling();
        }
        return screenOn;
    }

    /**
     * Created in initialize with the 4-second display check and cancelled in onDestroy.
     */
    private Timer timer;

    /**
     * Caches the Application cast on first use, so later lookups of team data and preferences skip
     * the cast.
     */
    private MyApplication getApp() {
        if (app == null) app = (MyApplication) getApplication();
        return app;
    }

    /**
     * Registered on the application context in initialize and unregistered on that same context in
     * onDestroy. The cached getAppContext makes both calls use the same object.
     */
    private NetworkChangeReceiver networkReceiver;

    /**
     * Last known connectivity state. Starting at true means the first "online" broadcast shows no
     * banner; only a real change does.
     */
    private boolean isOnline = true;

    /**
     * Returns the segment after the first newline of a "score\novers" string, e.g. "245-3\n50.0"
     * gives "50.0". Text with no newline throws ArrayIndexOutOfBoundsException and gives "0". Null
     * text throws NullPointerException, which is caught and also gives "0".
     */
    private String getSecondPart(String text) {
        try {
            String[] parts = text.split("\n");
            return parts[1]; // Return the second part
        } catch (Exception e) {
            return "0"; // Invalid input
        }
    }

    /**
     * Unlike getSecondPart this has no catch. Null text throws NullPointerException to the caller,
     * while "245-3" or "" comes back unchanged because split then returns a one-element array.
     */
    private String getFirstPart(String text) {
        String[] parts = text.split("\n");
        return parts[0]; // Return the first part
    }


    private Context getAppContext(){
        if (appContext == null){
            appContext = getApplicationContext();
        }
        return appContext;
    }

    /**
     * Missing keys and null map values become "". A JSON null copied in by parseJson is stored as
     * JSONObject.NULL, whose toString is "null", so it arrives as the text "null", not "".
     */
    private String getMapString(Map<String, Object> map, String key) {
        Object v = map.get(key);
        return v != null ? v.toString() : "";
    }

    /**
     * Tries the text before the first '-' first, so "245-3" gives 245. If that is not an integer,
     * it tries the text before the first space, so "210 & 45-2" gives 210. If both fail it returns
     * 0. Surrounding whitespace is trimmed, but a null argument throws before the try.
     */
    private int parseRuns(String runsOvers) {
        String runsOver = runsOvers.trim();
        int runs;
        String runsOverSeparated;
        try {
            runs = Integer.parseInt(runsOver.split("-")[0]);
        } catch (Exception e) {
            runsOverSeparated = runsOver.split(" ")[0];
            try {
                runs = Integer.parseInt(runsOverSeparated);
            } catch (Exception e1) {
                runs = 0;
            }
        }
        return runs;
    }

    /**
     * True when the text contains 'd', 'D' or '!'; null gives false.
     */
    public boolean isSpecialBall(String input) {
        return input != null && (input.contains("d") || input.contains("!") || input.contains("D"));
    }

    /**
     * Builds a TeamData from the application's name, short name and image-URL lookups for one team
     * key. updateFromMap calls it once per side.
     */
    public TeamData getTeamData(String key){
        String name = getApp().getTeamName(key);
        String shortName = getApp().getTeamShortName(key);
        String image = getApp().getTeamImageUrl(key);
        return new TeamData(name, shortName, image);
    }

    /**
     * Needs initialize to have set windowManager and inflated both views. It adds the
     * bottom-centred dismiss overlay first and then the card, so the card window is added later
     * and sits above the overlay. Afterwards it looks up every child view and installs the touch
     * state machine.
     */
    private void setupViews() {

        //Overlay holding the dismiss button at the bottom of the screen
        WindowManager.LayoutParams parentParams;
        // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O onwards; older
        // releases use TYPE_PHONE. FLAG_NOT_FOCUSABLE lets key input keep going to the app
        // underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            parentParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            parentParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );

        }
        parentParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        floatingButton = expandedView.findViewById(R.id.findingButton);
        windowManager.addView(expandedView, parentParams);
        // screenSize has to be filled here because the card's start position below is a fraction
        // of it.
        windowManager.getDefaultDisplay().getSize(screenSize);

        //Floating card layout params
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );

        }
        // TOP|LEFT gravity makes layoutParams.x and y plain pixel offsets from the top-left
        // corner. The touch and spring code depend on this when clamping to screenSize minus the
        // card size.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Places the card three quarters across and three fifths down. On a 1080×2340 display that
        // gives x = 810 and y = 1404.
        layoutParams.x = (int) (screenSize.x * 3f / 4);
        layoutParams.y = (int) (screenSize.y * 3f / 5);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        //Adding the floating card to the window manager;
        windowManager.addView(floatingView, layoutParams);

        //Disabling outline clipping on the score card
        floatingView.findViewById(R.id.old_scorecard).setClipToOutline(false);

        scoreView = floatingView.findViewById(R.id.old_temp_live_score_view);
        secondScoreView = floatingView.findViewById(R.id.old_time_view);
        statusTextView = floatingView.findViewById(R.id.old_match_status);
        statusTextView.setText("");
        flag1View = floatingView.findViewById(R.id.float_flag1);
        // The flags and the background all use ZoomCropScale for the loaded image.
        flag1View.getHierarchy().setActualImageScaleType(new ZoomCropScale());
        backgroundImageView = floatingView.findViewById(R.id.floating_bg);
        backgroundImageView.getHierarchy().setActualImageScaleType(new ZoomCropScale());
        flag2View = floatingView.findViewById(R.id.float_flag2);
        flag2View.getHierarchy().setActualImageScaleType(new ZoomCropScale());
        crrView = floatingView.findViewById(R.id.float_match_summary);
        titleView = floatingView.findViewById(R.id.title_view);
        teamOneNameView = floatingView.findViewById(R.id.match_team_one_name);
        teamTwoNameView = floatingView.findViewById(R.id.match_team_two_name);
        ballBadgeView = floatingView.findViewById(R.id.ball_badge);
        cardView = floatingView.findViewById(R.id.old_scorecard);
        progressBar = floatingView.findViewById(R.id.old_progress_float);
        springLayout = floatingView.findViewById(R.id.spring_layout);
        connectionIcon = floatingView.findViewById(R.id.status_icon_2);
        infoLayout = floatingView.findViewById(R.id.data_layout);
        statusIcon2 = floatingView.findViewById(R.id.status_icon);
        connectionText2 = floatingView.findViewById(R.id.old_status_text);


        // All gesture state lives on springLayout: touchStartX/Y, startX/Y, touchDownTime, dragged
        // and canVibrate. Any exception is printed rather than thrown. Only ACTION_DOWN returns
        // true, which claims the gesture so the later MOVE and UP events arrive; those fall
        // through to return false.
        springLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent e) {
                try {
                    // The size is read again on every event so that clamps follow rotations and
                    // display changes made during a drag.
                    windowManager.getDefaultDisplay().getSize(screenSize);

                    switch (e.getAction()) {

                        case MotionEvent.ACTION_DOWN:

                            //Showing the dismiss button
                            showAnimation.setStartOffset(60);
                            // Example: with a 300 ms slide_up animation and the 60 ms offset, a
                            // press at time T gives animationEndTime = T + 360.
                            animationEndTime = new Date().getTime() + showAnimation.getDuration() + showAnimation.getStartOffset();
                            expandedView.setVisibility(VISIBLE);
                            floatingButton.startAnimation(showAnimation);

                            springLayout.touchStartX = e.getRawX();
                            springLayout.touchStartY = e.getRawY();
                            springLayout.touchDownTime = new Date().getTime();

                            // Pulls the window fully on screen before recording the drag origin.
                            // On a 1080-wide screen with a 300-wide card, an x of 900 becomes 780,
                            // and a negative x becomes 0.
                            layoutParams.x = Math.max(0, Math.min(layoutParams.x, screenSize.x - springLayout.getWidth()));
                            layoutParams.y = Math.max(0, Math.min(layoutParams.y, screenSize.y - springLayout.getHeight()));

                            springLayout.startX = layoutParams.x;
                            springLayout.startY = layoutParams.y;

                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                v.vibrate(VibrationEffect.createOneShot(25, VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                v.vibrate(25);
                            }

                            // Enlarges the card by 10% around its centre. Because fillAfter is
                            // set, it stays enlarged while the finger is down.
                            scaleAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                            scaleAnimation.setDuration(200);
                            scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                            scaleAnimation.setFillAfter(true);
                            scaleAnimation.setFillBefore(true);
                            cardView.startAnimation(scaleAnimation);

                            // One tracker is obtained once and reused. clear() drops the previous
                            // gesture's samples so the release velocity reflects only this
                            // gesture.
                            if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
                            else velocityTracker.clear();

                            velocityTracker.addMovement(e);

                            springLayout.dragged = false;
                            springLayout.canVibrate = true;

                            return true;

                        case MotionEvent.ACTION_UP:

                            final long currentTime = (new Date()).getTime();
                            // left = now − animationEndTime, clamped to the range −200…0. Lifting
                            // 120 ms before the show animation ends gives −120, which becomes the
                            // hide animation's start offset; lifting after it ends gives 0.
                            long left = Math.max(-200, Math.min(0, currentTime - animationEndTime));
                            hideAnimation.setStartOffset(left);

                            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The overlay is hidden only once the slide-down has finished,
                                    // so the button stays visible while it slides away.
                                    expandedView.setVisibility(GONE);

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            if (left < 0) { //The finger was lifted before the show animation completed, so hide the overlay briefly
                                // Hides the overlay for 6 ms and then restores its alpha, in the
                                // case handled by the note above.
                                expandedView.setAlpha(0);
                                Handler resetHandler = new Handler();
                                resetHandler.postDelayed(() -> {
                                    expandedView.setAlpha(1);
                                }, 6);
                            }

                            floatingButton.startAnimation(hideAnimation);
                            scaleAnimation.setInterpolator(new ReverseInterpolator());

                            // The argument 1000 makes getXVelocity and getYVelocity report pixels
                            // per second.
                            velocityTracker.computeCurrentVelocity(1000);

                            float velX = velocityTracker.getXVelocity();
                            float velY = velocityTracker.getYVelocity();

                            // The landing point is the current position plus velocity/19. For
                            // example, x = 400 with velX = 1900 px/s lands at 500; the next lines
                            // then clamp it inside the screen minus the card size.
                            float finalX = layoutParams.x + (velX / 19);
                            float finalY = layoutParams.y + (velY / 19);

                            finalX = Math.min(Math.max(0, finalX), screenSize.x - springLayout.getWidth());
                            finalY = Math.min(Math.max(0, finalY), screenSize.y - springLayout.getHeight());

                            //Creating the spring animation, for toss effect
                            SpringForce xForce = new SpringForce(finalX);
                            // A damping ratio of 0.75 equals SpringForce.DAMPING_RATIO_LOW_BOUNCY,
                            // giving a small overshoot. A stiffness of 200 equals
                            // SpringForce.STIFFNESS_LOW.
                            xForce.setDampingRatio(0.75f);
                            xForce.setStiffness(200f);
                            // The spring drives layoutParams.x through ParamXProp. Each frame
                            // calls updateOverlap(false), so a toss that ends over the dismiss
                            // button also dismisses the card. The start velocity is the release
                            // velocity, which gives the toss its momentum.
                            xSpring = new SpringAnimation(springLayout, new ParamXProp(""), finalX).setStartVelocity(velX).setSpring(xForce);
                            xSpring.start();

                            SpringForce yForce = new SpringForce(finalY);
                            yForce.setDampingRatio(0.75f);
                            yForce.setStiffness(200f);
                            ySpring = new SpringAnimation(springLayout, new ParamYProp(""), finalY).setStartVelocity(velY).setSpring(yForce);
                            ySpring.start();

                            // Checks the release point right away. If the finger lifts over the
                            // button, dismiss runs now, without waiting for the springs.
                            updateOverlap(false);


                            if ((springLayout.dragged == false && ((currentTime - springLayout.touchDownTime) < 500)) ||  //Condition to decide click action
                                    (Math.abs(springLayout.startX - layoutParams.x) < 4 && Math.abs(springLayout.startY - layoutParams.y) < 4
                                            && (currentTime - springLayout.touchDownTime) < 400 && Math.abs(velX) < 25 && Math.abs(velY) < 25)) {
                                // Example: a 300 ms press with no MOVE events meets the first
                                // condition and opens the match. A 450 ms press that moved 2 px
                                // with near-zero velocity fails both conditions, because the
                                // second one allows at most 400 ms.
                                openLiveMatch();
                            }

                            break;
                        // The new position is the drag origin plus the finger's raw movement. For
                        // example, startX 200, touchStartX 500 and rawX 650 give x = 350. The
                        // clamp here stops only at the screen extent, not at screen minus card
                        // size, so the card can hang past the right or bottom edge until the
                        // release spring pulls it in.
                        case MotionEvent.ACTION_MOVE:
                            if (velocityTracker != null) velocityTracker.addMovement(e);

                            springLayout.dragged = true;
                            layoutParams.x = (int) Math.min(screenSize.x, Math.max(0, springLayout.startX + e.getRawX() - springLayout.touchStartX));
                            layoutParams.y = (int) Math.min(screenSize.y, Math.max(0, springLayout.startY + e.getRawY() - springLayout.touchStartY));

                            // live = true recolours the card and vibrates when it is over the
                            // button, but never dismisses while the finger is down.
                            updateOverlap(true);
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }

            // Adapts layoutParams.x to FloatPropertyCompat so SpringAnimation can move the window.
            // The SpringRelativeLayout argument is ignored, and each set truncates to int and then
            // calls updateOverlap, which both tests for dismissal and applies the new layout.
            class ParamXProp extends FloatPropertyCompat<SpringRelativeLayout> {

                ParamXProp(String name) {
                    super(name);
                }


                @Override
                public float getValue(SpringRelativeLayout object) {
                    return layoutParams.x;
                }

                @Override
                public void setValue(SpringRelativeLayout object, float value) {
                    layoutParams.x = (int) value;
                    updateOverlap(false);
                }
            }

            // The vertical twin of ParamXProp, acting on layoutParams.y with the same truncation
            // and overlap check on every frame.
            class ParamYProp extends FloatPropertyCompat<SpringRelativeLayout> {

                ParamYProp(String name) {
                    super(name);
                }

                @Override
                public float getValue(SpringRelativeLayout object) {
                    return layoutParams.y;
                }

                @Override
                public void setValue(SpringRelativeLayout object, float value) {
                    layoutParams.y = (int) value;
                    updateOverlap(false);
                }
            }
        });
    }

    /**
     * Must run before inflation, because setTheme decides how the inflated views resolve
     * attributes such as accentColor and textAccent. When themeSetting is 0 the system theme is
     * read and saved. After that, currentTheme 1 selects DayNight, 0 selects Light, and any other
     * value re-queries getSystemTheme, mapping 0 to Light and everything else to DayNight.
     */
    private void initialize() {

        currentTheme = ((MyApplication) getApplication()).getExtrasPrefs().getInt("currentTheme", 0);
        themeSetting = ((MyApplication) getApplication()).getExtrasPrefs().getInt("themeSetting", 0);

        if (themeSetting == 0) {
            currentTheme = StaticHelper.getSystemTheme(this);
            getApp().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }

        if (currentTheme == 1) setTheme(R.style.Theme_AppCompat_DayNight_NoActionBar);
        else {
            if (currentTheme == 0)
                setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            else {
                currentTheme = StaticHelper.getSystemTheme(this);
                setTheme(currentTheme == 0 ? R.style.Theme_AppCompat_Light_NoActionBar : R.style.Theme_AppCompat_DayNight_NoActionBar);
            }
        }

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatingView = LayoutInflater.from(this).inflate(R.layout.new_item_floating, null);
        expandedView = LayoutInflater.from(this).inflate(R.layout.new_layout_overlay, null);
        // The overlay starts hidden. ACTION_DOWN shows it, and the hide animation's end listener
        // or dismiss controls it afterwards.
        expandedView.setVisibility(GONE);


        timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                isScreenOn();

            }
        };
        // The delay of 0 gives an immediate first check, then one every 4000 ms on the Timer's own
        // thread. Each check calls isScreenOn, which starts or stops polling as a side effect.
        timer.scheduleAtFixedRate(timerTask, 0, 4000);
        setupViews();

        networkReceiver = new NetworkChangeReceiver();
        // Connectivity broadcasts from this receiver drive the online/offline banner through
        // updateOnlineState.
        getAppContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


    /**
     * Turns every connectivity broadcast into a boolean using StaticHelper.isNetworkAvailable.
     * updateOnlineState then filters out broadcasts that do not change the state.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(StaticHelper.isNetworkAvailable(getAppContext())) updateOnlineState(true);
            else updateOnlineState(false);

        }
    }

    /**
     * Only transitions show the banner. true→false shows "No internet", false→true shows "Back
     * Online", and false→false only stores the value.
     */
    private void updateOnlineState(boolean newState){
        if(isOnline && !newState) showOnlineBanner(newState);
        else if(!isOnline && newState) showOnlineBanner(newState);
        isOnline = newState;
    }

    /**
     * Swaps the info strip's background, icon and text, and hides the match status line behind it.
     * The "Back Online" banner clears itself after 1500 ms through hideMatchInfo. The offline
     * banner stays until connectivity returns.
     */
    private void showOnlineBanner(boolean isOnline){
        infoLayout.animate().alpha(0).setDuration(150);
        infoLayout.setBackgroundResource(isOnline ? R.drawable.info_online_bg : R.drawable.info_offline_bg);
        statusIcon2.setImageResource(isOnline ? R.drawable.ic_online_accent : R.drawable.no_internet);
        statusTextView.setVisibility(View.INVISIBLE);
        connectionText2.setText(isOnline? "Back Online" : "No internet");
        infoLayout.animate().alpha(1).setDuration(150);
        if(isOnline) new Handler().postDelayed(()-> hideMatchInfo(), 1500);
    }

    /**
     * Fades the connection strip out and brings back the match status line hidden by
     * showOnlineBanner.
     */
    private void hideMatchInfo(){
        infoLayout.animate().alpha(0).setDuration(150);
        statusTextView.setVisibility(VISIBLE);
    }

    /**
     * Returns Unit.INSTANCE because the polling client takes a Kotlin function as its success
     * callback, and a Java method reference must return Unit to match it.
     */
    private Unit handleResponse(JSONObject response){
        parseJson(response);
        return Unit.INSTANCE;
    }

    /**
     * Copies only top-level keys; nested objects and arrays stay as JSONObject or JSONArray
     * values. A JSONException drops the whole update silently, so the card keeps showing the
     * previous data.
     */
    private void parseJson(JSONObject jsonObject) {
        try {
            // Convert JSONObject → Map<String, Object>
            Map<String, Object> dataDetails = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                dataDetails.put(key, value);
            }
            // Call updateFromMap
            updateFromMap(dataDetails, matchKey);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Reads the single-letter keys, stops on missing teams or an empty "n", maps the ball label to
     * a badge code, and builds a new matchDetails. Any exception while building leaves the
     * previous matchDetails in place. updateViews still runs afterwards, re-rendering the old
     * details with whatever ballType was already set.
     */
    private void updateFromMap(Map<String, Object> dataDetails, String slug) {
        previousBallTypeLabel = ballTypeLabel;
        try {
            String startTime = getMapString(dataDetails,"a");
            String teamOneKey = getMapString(dataDetails,"b");
            String teamTwoKey = getMapString(dataDetails,"c");
            String currentInnings = getMapString(dataDetails,"d");
            String matchResult = getMapString(dataDetails,"f");

            String teamOneScore1 = getMapString(dataDetails,"j");
            String teamTwoScore1 = getMapString(dataDetails,"k");
            String teamOneScore2 = getMapString(dataDetails,"l");
            String teamTwoScore2 = getMapString(dataDetails,"m");

            String matchStatusCode = getMapString(dataDetails,"n");
            String matchOvers = getMapString(dataDetails,"o");
            String chaseTarget = getMapString(dataDetails,"p");
            String staticDate = getMapString(dataDetails,"hb");
            String ballLabel = getMapString(dataDetails,"cb");
            String flag = getMapString(dataDetails,"q");

            // Both team keys are required. Without them the user sees a toast, polling stops and
            // the card animates away.
            if (teamOneKey.equals("") || teamTwoKey.equals("")) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.match_info_missing), Toast.LENGTH_SHORT).show();
                stopPolling();
                dismiss();
                return; }
            // "Wide plus double" becomes "2wd", "Leg bye" becomes "lb", a one-character label such
            // as "4" is kept as it is, and "Wicket" becomes "W". Any other label, for example a
            // three-letter word, gives "". The "six" variants use contains, so extra text after
            // "six" still matches.
            ballTypeLabel = ballLabel.replace("\"", "");
            ballType = ballTypeLabel;
            if (ballType.equals("No Ball")) ballType = "nb";
            else if (ballType.equals("No Ball plus one")) ballType = "1nb";
            else if (ballType.equals("No Ball plus double")) ballType = "2nb";
            else if (ballType.equals("No Ball plus triple")) ballType = "3nb";
            else if (ballType.equals("No Ball plus four")) ballType = "4nb";
            else if (ballType.contains("No Ball plus six")) ballType = "6nb";
            else if (ballType.equals("Wide")) ballType = "wd";
            else if (ballType.equals("Wide plus single")) ballType = "1wd";
            else if (ballType.equals("Wide plus double")) ballType = "2wd";
            else if (ballType.equals("Wide plus triple")) ballType = "3wd";
            else if (ballType.equals("Wide plus four")) ballType = "4wd";
            else if (ballType.contains("Wide plus six")) ballType = "6wd";
            else if (ballType.equals("Leg bye")) ballType = "lb";
            else if (ballType.equals("Leg bye single")) ballType = "1lb";
            else if (ballType.equals("Leg bye double")) ballType = "2lb";
            else if (ballType.equals("Leg bye triple")) ballType = "3lb";
            else if (ballType.equals("Leg bye four")) ballType = "4lb";
            else if (ballType.contains("Leg bye six")) ballType = "6lb";
            else if (ballType.length() == 1) ballType = ballType;
            else if (ballType.equals("Wicket")) ballType = "W";
            else ballType = "";

            // An empty "n" dismisses the card without a toast.
            if (matchStatusCode.isEmpty()) {

                dismiss();
                return; }
            TeamData teamOneData = getTeamData(teamOneKey);
            TeamData teamTwoData = getTeamData(teamTwoKey);
            String teamOneName = teamOneData.teamName;
            String teamTwoName = teamTwoData.teamName;
            String teamOneShort = teamOneData.teamShortName;
            String teamTwoShort = teamTwoData.teamShortName;
            String teamOneFlag = teamOneData.teamImageUrl;
            String teamTwoFlag = teamTwoData.teamImageUrl;

            String timeString = "";
            // A start value beginning with '&' starts the countdown from the parsed date.
            // Otherwise a status text is built and any running countdown is cancelled, which lets
            // updateViews write the status line again.
            if (startTime != null && !startTime.isEmpty() && startTime.charAt(0) == '&') {
                Date date = StaticHelper.parseStartDate(startTime);
                if (date != null) startCountdown(date);
            } else {
                timeString = StaticHelper.getMatchStatusText(getApplicationContext(), startTime, teamOneName, teamTwoName);
                if (countdownTimer != null) {
                    countdownActive = false;
                    countdownTimer.cancel();
                }
            }
            String startDate;
            // Formatted with the default locale and time zone. It stays null when parseStartDate
            // cannot read "a".
            Date date = StaticHelper.parseStartDate(startTime);
            if (date != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                startDate = sdf.format(date);
            } else {
                startDate = null;
            }
            // An empty "p" is replaced with a default derived from "n" and from whether "hb"
            // equals "1".
            if (chaseTarget.isEmpty()) chaseTarget = StaticHelper.getDefaultFormatTypeId(matchStatusCode, staticDate.equals("1"));
            // When "hb" is "1", the format is forced to "4" and the state to "5". Otherwise both
            // are derived from "n" and "p" through StaticHelper.
            String matchFormat = staticDate.equals("1") ? "4" : StaticHelper.getFormatType(matchStatusCode);
            String matchState = staticDate.equals("1") ? "5" : StaticHelper.getFormatCategory(StaticHelper.combineFormat(matchFormat, chaseTarget));
            String runs, secondRuns, balls, secondBalls, wickets, secondWickets, inningsIndex;
            String inningsOneRuns = "", inningsTwoRuns = "", inningsThreeRuns = "", inningsFourRuns = "";
            if (!matchFormat.equals("2")) {
                balls = "" + StaticHelper.oversToBalls(StaticHelper.getOvers(teamOneScore1), matchFormat.equals("4"));
                secondBalls = "" + StaticHelper.oversToBalls(StaticHelper.getOvers(teamTwoScore1), matchFormat.equals("4"));
                runs = StaticHelper.getRuns(teamOneScore1);
                secondRuns = StaticHelper.getRuns(teamTwoScore1);
                wickets = "" + StaticHelper.getWickets(teamOneScore1);
                secondWickets = "" + StaticHelper.getWickets(teamTwoScore1);
                // Example: with "o" empty, "d" equal to "2" and a first-side run total of "150",
                // matchOvers becomes "151". A non-numeric run value throws, and the catch drops
                // the whole update.
                if (matchOvers.isEmpty() && currentInnings.equals("2")) {
                    matchOvers = "" + (Integer.parseInt(runs) + 1);
                }
                inningsIndex = "";
            } else {
                // Format "2" holds up to four innings strings, each built as
                // "runs[-wickets]suffix\novers". The "-wickets" part is left out at 10 wickets, so
                // 245 all out in 80.3 overs gives "245" plus the suffix, a newline and "80.3".
                int innings = Integer.parseInt(currentInnings) - 1;
                if(!teamOneScore1.isEmpty())inningsOneRuns = StaticHelper.getRuns(teamOneScore1) + (StaticHelper.getWickets(teamOneScore1)==10 ? "": "-"+StaticHelper.getWickets(teamOneScore1)) + StaticHelper.getInningsSuffix(teamOneScore1) + "\n"+StaticHelper.getOvers(teamOneScore1);
                if(!teamTwoScore1.isEmpty())inningsTwoRuns = StaticHelper.getRuns(teamTwoScore1) + (StaticHelper.getWickets(teamTwoScore1)==10 ? "": "-"+StaticHelper.getWickets(teamTwoScore1)) + StaticHelper.getInningsSuffix(teamTwoScore1) + "\n"+StaticHelper.getOvers(teamTwoScore1);
                if(!teamOneScore2.isEmpty())inningsThreeRuns = StaticHelper.getRuns(teamOneScore2) + (StaticHelper.getWickets(teamOneScore2)==10 ? "": "-"+StaticHelper.getWickets(teamOneScore2)) + StaticHelper.getInningsSuffix(teamOneScore2) + "\n"+StaticHelper.getOvers(teamOneScore2);
                if(!teamTwoScore2.isEmpty())inningsFourRuns = StaticHelper.getRuns(teamTwoScore2) + (StaticHelper.getWickets(teamTwoScore2)==10 ? "": "-"+StaticHelper.getWickets(teamTwoScore2)) + "\n"+StaticHelper.getOvers(teamTwoScore2);

                // innings = d − 1 selects the live innings. 0 reads "j", 1 reads "k", 2–3 read "l"
                // and values above 3 read "m"; for example d = "3" gives 2 and reads "l".
                if (innings > 3) {
                    runs = StaticHelper.getRuns(teamTwoScore2);
                    wickets = StaticHelper.getWickets(teamTwoScore2)+"";
                    balls = StaticHelper.oversToBalls(StaticHelper.getOvers(teamTwoScore2), matchFormat.equals("4")) + "";
                } else if (innings > 1) {
                    runs = StaticHelper.getRuns(teamOneScore2);
                    wickets = StaticHelper.getWickets(teamOneScore2)+"";
                    balls = StaticHelper.oversToBalls(StaticHelper.getOvers(teamOneScore2), matchFormat.equals("4")) + "";
                } else if (innings > 0) {
                    runs = StaticHelper.getRuns(teamTwoScore1);
                    wickets = StaticHelper.getWickets(teamTwoScore1)+"";
                    balls = StaticHelper.oversToBalls(StaticHelper.getOvers(teamTwoScore1), matchFormat.equals("4")) + "";
                } else {
                    runs = StaticHelper.getRuns(teamOneScore1);
                    wickets = StaticHelper.getWickets(teamOneScore1)+"";
                    balls = StaticHelper.oversToBalls(StaticHelper.getOvers(teamOneScore1), matchFormat.equals("4")) + "";
                }
                // A non-numeric "d" would already have thrown above. The second-side fields stay
                // empty in this format.
                inningsIndex = (Integer.parseInt(currentInnings) - 1) + "";
                secondRuns = "";
                secondBalls = "";
                secondWickets = "";
            }

            String matchData = StaticHelper.getMatchTypeId(matchStatusCode);
            String teamsTitle = teamOneShort + " vs " + teamTwoShort;
            // A blank "f" becomes "0", and "-25" becomes "25". A non-integer value throws, and the
            // catch drops the whole update.
            String resultDiff = matchResult.trim().isEmpty() ? "0" : matchResult;
            resultDiff = "" + Math.abs(Integer.parseInt(resultDiff));
            String highlight;
            // Kept only when "q" starts with '^', with that character removed. Any other or empty
            // value gives "".
            if(StaticHelper.isNullOrEmpty(flag)) highlight = ""; else if(flag.charAt(0) == '^') highlight = flag.substring(1); else highlight = "";

            // The arguments are passed by position. updateViews reads them back through
            // LiveMatchDetails' getters.
            matchDetails = new LiveMatchDetails(slug, balls, secondBalls, timeString, startDate,
                    teamOneFlag, teamTwoFlag, currentInnings, "",
                    runs, secondRuns, "", matchData, teamOneName,
                    teamTwoName, teamOneShort, teamTwoShort, teamsTitle, matchFormat, "", wickets, secondWickets, matchOvers,
                    chaseTarget, resultDiff, inningsOneRuns,  inningsTwoRuns, inningsThreeRuns, inningsFourRuns, inningsIndex, 0, 0, isNewAvailable, teamOneKey, teamTwoKey, matchState, highlight);

        } catch (Exception ignored) {
        }

        try {
            updateViews();
        } catch (Exception ignored) {

        }
    }

    /**
     * Cancels the previous timer first, so at most one countdown runs. The timer ticks once a
     * minute until the start date; CountDownTimer fires its first tick on start, so the label
     * appears immediately. If the date is already past, the duration is not positive and
     * CountDownTimer calls onFinish straight away.
     */
    private void startCountdown(Date date) {
        if (countdownTimer != null) countdownTimer.cancel();
        countdownActive = true;
        countdownTimer = new CountDownTimer(date.getTime() - System.currentTimeMillis(), 60000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long diff = date.getTime() - System.currentTimeMillis();
                // Within two hours of the start, the label shows hours and the leftover minutes;
                // 5,400,000 ms remaining gives "1h : 30m". Further out, it shows the clock time,
                // with the "today" string when the date is today and "dd MMM" otherwise.
                if (diff <= 2 * 60 * 60 * 1000) {
                    String label = getAppContext().getResources().getString(R.string.starts_in);
                    String duration = label + " " + TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                            + "h : " + (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))) + "m";
                    statusTextView.setText(duration);
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    SimpleDateFormat sdf;
                    String text;
                    if (StaticHelper.isToday(cal)) {
                        sdf = new SimpleDateFormat("hh:mm aa");
                        String day = getAppContext().getResources().getString(R.string.today);
                        text = day + ", " + sdf.format(cal.getTime());
                    } else {
                        sdf = new SimpleDateFormat("dd MMM, hh:mm aa");
                        text = sdf.format(cal.getTime());
                    }
                    statusTextView.setText(text);
                }
            }

            @Override
            public void onFinish() {
                // Clearing countdownActive lets the next updateViews write the match title again.
                statusTextView.setText("");
                countdownActive = false;
            }
        }.start();
    }

    /**
     * Returns at once if no update has produced matchDetails yet. Three things happen in order:
     * the badge, then the status text, then a branch on match state and game type for the scores
     * and CRR. After that it sets flags and refreshes the notification. The zero-ball early
     * returns further down skip this last part, so flags, CRR text and the notification keep their
     * previous values.
     */
    void updateViews() {

        if (matchDetails == null) return;
        progressBar.setVisibility(GONE);
        scoreView.setVisibility(VISIBLE);
        secondScoreView.setVisibility(VISIBLE);
        flag1View.setVisibility(VISIBLE);
        flag2View.setVisibility(VISIBLE);
        statusTextView.setVisibility(VISIBLE);

        progressBar.setVisibility(View.INVISIBLE);
        // The badge is shown only for codes of 1–5 characters outside state "0". "2wd" is shown,
        // while "" is hidden.
        if (ballType.trim().isEmpty() || ballType.length() > 5 || matchDetails.getMatchState().equals("0"))
            ballBadgeView.setVisibility(GONE);
        else {
            ballBadgeView.setVisibility(VISIBLE);
        }
        ballBadgeView.setText(ballType);
        Drawable background = ContextCompat.getDrawable(this, R.drawable.bg_ball_pill);
        int color;
        // The MULTIPLY filter tints the pill drawable: green accent for 4 and 6, accent colour for
        // W, grey otherwise. typedValue must already exist; onStartCommand creates it.
        if (ballType.equals("4") || ballType.equals("6")) {
            getTheme().resolveAttribute(R.attr.greenAccent, typedValue, true);
            color = typedValue.data;
        } else if (ballType.equals("W")) {
            getTheme().resolveAttribute(R.attr.accentColor, typedValue, true);
            color = typedValue.data;
        } else color = Color.parseColor("#4B5463");
        background.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        ballBadgeView.setBackground(background);

        // A title starting with '!' is shown without its first character.
        if(!countdownActive){
            if (matchDetails.getTitle().startsWith("!")) {
                statusTextView.setText(matchDetails.getTitle().substring(1));
            } else statusTextView.setText(matchDetails.getTitle());
        }
        String crr = "0.0";
        // State "0" shows the two team-name views in place of scores, with no CRR or background
        // image.
        if (matchDetails.getMatchState().equals("0")) {

            flag1Url = matchDetails.getTeamTwoScore();
            flag2Url = matchDetails.getTeamOneOvers();
            scoreView.setVisibility(GONE);
            secondScoreView.setVisibility(GONE);
            crrView.setVisibility(GONE);
            secondScoreView.setVisibility(GONE);
            backgroundImageView.setVisibility(GONE);
            teamOneNameView.setVisibility(VISIBLE);
            teamTwoNameView.setVisibility(VISIBLE);
            connectionIcon.setVisibility(VISIBLE);

            teamOneNameView.setText(matchDetails.getMatchType());
            teamTwoNameView.setText(matchDetails.getSeriesName());
            titleView.setVisibility(GONE);
        } else {
            connectionIcon.setVisibility(INVISIBLE);
            teamOneNameView.setVisibility(INVISIBLE);
            teamTwoNameView.setVisibility(INVISIBLE);
            flag1View.setVisibility(INVISIBLE);
            flag2View.setVisibility(INVISIBLE);
            crrView.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            titleView.setText(matchDetails.getMatchType() + " vs " + matchDetails.getSeriesName());
            backgroundImageView.setVisibility(VISIBLE);
            // Here the "1" value picks the first-side fields and any other value picks the second
            // side, with "-wickets" left out at 10. CRR is runs ÷ (balls ÷ balls per over), where
            // balls per over is 5 when the type is "4" and 6 otherwise, rounded to two places. For
            // example, 150 runs from 120 balls gives 150 ÷ 20 = 7.50.
            if (!matchDetails.getMatchNote().equals("2")) {
                if (matchDetails.getVenue().equals("1")) {
                    scoreView.setText(matchDetails.getStatusCode() + (matchDetails.getTeamOneLogo().trim().equals("10") ? "" : "-" + matchDetails.getTeamOneLogo()));
                    secondScoreView.setText(StaticHelper.ballsToOvers(Integer.parseInt(matchDetails.getSeriesKey()), matchDetails.getMatchNote().equals("4"), "1"));
                    scoreText = matchDetails.getStatusCode() + (matchDetails.getTeamOneLogo().trim().equals("10") ? "" : "-" + matchDetails.getTeamOneLogo());
                    rateText = StaticHelper.ballsToOvers(Integer.parseInt(matchDetails.getSeriesKey()), matchDetails.getMatchNote().equals("4"), "1");
                    flag1Url = matchDetails.getTeamTwoScore();
                    flag2Url = matchDetails.getTeamOneOvers();
                    crr = String.format("%.2f", (double) Math.round((Double.parseDouble(matchDetails.getStatusCode()) / (Double.parseDouble(matchDetails.getSeriesKey()) / (matchDetails.getMatchNote().equals("4") ? 5.0 : 6.0))) * 100) / 100);
                } else {
                    scoreView.setText(matchDetails.getStatusText() + (matchDetails.getTeamTwoLogo().trim().equals("10") ? "" : "-" + matchDetails.getTeamTwoLogo()));
                    secondScoreView.setText(StaticHelper.ballsToOvers(Integer.parseInt(matchDetails.getTeamOneName()), matchDetails.getMatchNote().equals("4"), "1"));
                    scoreText = matchDetails.getStatusText() + (matchDetails.getTeamTwoLogo().trim().equals("10") ? "" : "-" + matchDetails.getTeamTwoLogo());
                    rateText = StaticHelper.ballsToOvers(Integer.parseInt(matchDetails.getTeamOneName()), matchDetails.getMatchNote().equals("4"), "1");
                    flag1Url = matchDetails.getTeamOneOvers();
                    flag2Url = matchDetails.getTeamTwoScore();
                    try {
                        // Chase example: target 181, score 170, 90 of 120 balls bowled. That gives
                        // runsNeeded 11, ballsLeft 30 and runMargin 10, and a live state shows
                        // "Need 11 in 30 balls". A score of 182 makes runMargin −2 and reports a
                        // win by wickets. Because && binds tighter than ||, a blank title
                        // qualifies whatever the state.
                        int ballsLeft = Integer.parseInt(matchDetails.getResult()) - Integer.parseInt(matchDetails.getTeamOneName());
                        int runsNeeded = Integer.parseInt(matchDetails.getInnings()) - Integer.parseInt(matchDetails.getStatusText());
                        int runMargin = runsNeeded - 1;
                        crr = String.format("%.2f", (double) Math.round((Double.parseDouble(matchDetails.getStatusText()) / (Double.parseDouble(matchDetails.getTeamOneName()) / (matchDetails.getMatchNote().equals("4") ? 5.0 : 6.0))) * 100) / 100);
                        if (matchDetails.getTitle().trim().isEmpty() || matchDetails.getTitle().startsWith("!") && matchDetails.getMatchState().equals("1")) {
                            if (matchDetails.getMatchState().equals("2") || runMargin < 0) {
                                int wicketsLeft = 10 - Integer.parseInt(matchDetails.getTeamTwoLogo());
                                if (runMargin > 0 && (wicketsLeft == 0 || ballsLeft == 0))
                                    statusTextView.setText(matchDetails.getMatchType() + " won by " + runMargin + " runs");
                                else if (runMargin == 0 && (wicketsLeft == 0 || ballsLeft == 0))
                                    statusTextView.setText(getString(R.string.match_tied));
                                else if (runMargin < 0)
                                    statusTextView.setText(matchDetails.getSeriesName() + " won by " + wicketsLeft + " wickets");
                            } else {
                                if (ballsLeft != 0)
                                    statusTextView.setText("Need " + runsNeeded + " in " + ballsLeft + " balls");
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Game type "2": getMatchFormat() (the innings index) picks which innings string to
            // show. Each holds "score\novers", split between scoreView and secondScoreView.
            if (matchDetails.getMatchNote().equals("2")) {
                // Reads the first innings string; balls per over is fixed at 6 here. For example,
                // if oversToBalls turns "50.0" into 300 balls, "245-3" gives 245 ÷ 50 = 4.90.
                if (matchDetails.getMatchFormat().equals("0")) {
                    if (!matchDetails.getTeamOneLogo().trim().equals("10")) {
                        isSpecialBall(getFirstPart(matchDetails.getHighlight()));
                    }
                    scoreView.setText("" + getFirstPart(matchDetails.getHighlight()));
                    secondScoreView.setText(getSecondPart(matchDetails.getHighlight()));
                    scoreText = "" + getFirstPart(matchDetails.getHighlight());
                    rateText = getSecondPart(matchDetails.getHighlight());
                    flag1Url = matchDetails.getTeamTwoScore();
                    flag2Url = matchDetails.getTeamOneOvers();
                    int balls = StaticHelper.oversToBalls(rateText, matchDetails.getMatchNote().equals("4"));
                    if (balls == 0) return;
                    crr = String.format("%.2f", (double) Math.round((parseRuns(scoreText) / (balls / 6.0)) * 100) / 100);
                } else if (matchDetails.getMatchFormat().equals("1")) {
                    if (!matchDetails.getTeamOneLogo().trim().equals("10")) {
                        isSpecialBall(getFirstPart(matchDetails.getCommentary()));
                    }
                    scoreView.setText("" + getFirstPart(matchDetails.getCommentary()));
                    secondScoreView.setText(getSecondPart(matchDetails.getCommentary()));
                    scoreText = "" + getFirstPart(matchDetails.getCommentary());
                    rateText = getSecondPart(matchDetails.getCommentary());
                    flag1Url = matchDetails.getTeamOneOvers();
                    flag2Url = matchDetails.getTeamTwoScore();
                    try {
                        if (matchDetails.getTitle().trim().isEmpty() || matchDetails.getTitle().startsWith("!") && matchDetails.getMatchState().equals("1")) {
                            int firstInningsScore = parseRuns(getFirstPart(matchDetails.getHighlight()));
                            int secondInningsScore = Integer.parseInt(matchDetails.getStatusCode());
                            statusTextView.setText(matchDetails.getSeriesName() + ((firstInningsScore - secondInningsScore) < 0 ? " lead" : " trail") + " by " + Math.abs(firstInningsScore - secondInningsScore) + " runs");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    int balls = StaticHelper.oversToBalls(rateText, matchDetails.getMatchNote().equals("4"));
                    if (balls == 0) return;
                    crr = String.format("%.2f", (double) Math.round((parseRuns(scoreText) / (balls / 6.0)) * 100) / 100);
                } else if (matchDetails.getMatchFormat().equals("2")) {
                    if (!matchDetails.getTeamOneLogo().trim().equals("10")) {
                        isSpecialBall(getFirstPart(matchDetails.getDataSource()));
                    }
                    scoreView.setText("" + getFirstPart(matchDetails.getDataSource()));
                    secondScoreView.setText(getSecondPart(matchDetails.getDataSource()));
                    scoreText = "" + getFirstPart(matchDetails.getDataSource());
                    rateText = getSecondPart(matchDetails.getDataSource());
                    flag1Url = matchDetails.getTeamTwoScore();
                    flag2Url = matchDetails.getTeamOneOvers();
                    try {
                        if (matchDetails.getTitle().trim().isEmpty() || matchDetails.getTitle().startsWith("!") && matchDetails.getMatchState().equals("1")) {
                            int highlightScore = parseRuns(getFirstPart(matchDetails.getHighlight()));
                            int statusCode = Integer.parseInt(matchDetails.getStatusCode());
                            int commentaryScore = parseRuns(getFirstPart(matchDetails.getCommentary()));
                            int totalLead = highlightScore + statusCode - commentaryScore;
                            if (matchDetails.getMatchState().equals("2")) {
                                if (totalLead < 0 && Integer.parseInt(matchDetails.getTeamOneLogo()) == 10)
                                    statusTextView.setText(matchDetails.getSeriesName() + " won by an innings and " + -totalLead + " runs");
                            } else
                                statusTextView.setText(matchDetails.getMatchType() + (totalLead >= 0 ? " lead" : " trail") + " by " + Math.abs(totalLead) + " runs");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    int balls = StaticHelper.oversToBalls(rateText, matchDetails.getMatchNote().equals("4"));
                    if (balls == 0) return;
                    crr = String.format("%.2f", (double) Math.round((parseRuns(scoreText) / (balls / 6.0)) * 100) / 100);
                } else if (matchDetails.getMatchFormat().equals("3")) {
                    if (!matchDetails.getTeamOneLogo().trim().equals("10")) {
                        isSpecialBall(getFirstPart(matchDetails.getDataSource()));
                    }
                    scoreView.setText("" + getFirstPart(matchDetails.getDataSource()));
                    secondScoreView.setText(getSecondPart(matchDetails.getDataSource()));
                    scoreText = "" + getFirstPart(matchDetails.getDataSource());
                    rateText = getSecondPart(matchDetails.getDataSource());
                    flag1Url = matchDetails.getTeamOneOvers();
                    flag2Url = matchDetails.getTeamTwoScore();
                    try {
                        if (matchDetails.getTitle().trim().isEmpty() || matchDetails.getTitle().startsWith("!") && matchDetails.getMatchState().equals("1")) {
                            int highlightScore = parseRuns(getFirstPart(matchDetails.getHighlight()));
                            int statusCode = Integer.parseInt(matchDetails.getStatusCode());
                            int commentaryScore = parseRuns(getFirstPart(matchDetails.getCommentary()));
                            int totalLead = highlightScore - statusCode - commentaryScore;
                            if (matchDetails.getMatchState().equals("2") && Integer.parseInt(matchDetails.getTeamOneLogo()) == 10) {
                                if (totalLead > 0)
                                    statusTextView.setText(matchDetails.getMatchType() + " won by an innings and " + totalLead + " runs");
                            } else
                                statusTextView.setText(matchDetails.getSeriesName() + (totalLead < 0 ? " lead" : " trail") + " by " + Math.abs(totalLead) + " runs");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    int balls = StaticHelper.oversToBalls(rateText, matchDetails.getMatchNote().equals("4"));
                    if (balls == 0) return;
                    crr = String.format("%.2f", (double) Math.round((parseRuns(scoreText) / (balls / 6.0)) * 100) / 100);
                } else if (matchDetails.getMatchFormat().equals("4")) {
                    if (!matchDetails.getTeamOneLogo().trim().equals("10")) {
                        isSpecialBall(getFirstPart(matchDetails.getScoreSummary()));
                    }
                    scoreView.setText("" + getFirstPart(matchDetails.getScoreSummary()));
                    secondScoreView.setText(getSecondPart(matchDetails.getScoreSummary()));
                    scoreText = "" + getFirstPart(matchDetails.getScoreSummary());
                    rateText = getSecondPart(matchDetails.getScoreSummary());
                    flag1Url = matchDetails.getTeamTwoScore();
                    flag2Url = matchDetails.getTeamOneOvers();
                    try {
                        if (matchDetails.getTitle().trim().isEmpty() || matchDetails.getTitle().startsWith("!") && matchDetails.getMatchState().equals("1")) {
                            int third = parseRuns(getFirstPart(matchDetails.getHighlight()));
                            int second = Integer.parseInt(matchDetails.getStatusCode());
                            int second1 = parseRuns(getFirstPart(matchDetails.getCommentary()));
                            int first = parseRuns(getFirstPart(matchDetails.getDataSource()));
                            int runGap = third + second - second1 - first;
                            if (matchDetails.getMatchState().equals("2")) {
                                if (runGap > 0)
                                    statusTextView.setText(matchDetails.getMatchType() + " won by " + (10 - Integer.parseInt(matchDetails.getTeamOneLogo())) + " wkts");
                                else if (runGap == 0 && Integer.parseInt(matchDetails.getTeamOneLogo()) == 10)
                                    statusTextView.setText(getString(R.string.match_tied));
                                else if (Integer.parseInt(matchDetails.getTeamOneLogo()) == 10)
                                    statusTextView.setText(matchDetails.getSeriesName() + " won by " + -runGap + " runs");
                            } else {
                                if (runGap > 0)
                                    statusTextView.setText(matchDetails.getMatchType() + " need " + (runGap + 1) + " runs");
                                else statusTextView.setText("");
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    int balls = StaticHelper.oversToBalls(rateText, matchDetails.getMatchNote().equals("4"));
                    if (balls == 0) return;
                    crr = String.format("%.2f", (double) Math.round((parseRuns(scoreText) / (balls / 6.0)) * 100) / 100);
                } else {
                    if (!matchDetails.getTeamOneLogo().trim().equals("10")) {
                        isSpecialBall(getFirstPart(matchDetails.getScoreSummary()));
                    }
                    scoreView.setText("" + getFirstPart(matchDetails.getScoreSummary()));
                    secondScoreView.setText(getSecondPart(matchDetails.getScoreSummary()));
                    scoreText = "" + getFirstPart(matchDetails.getScoreSummary());
                    rateText = getSecondPart(matchDetails.getScoreSummary());
                    flag1Url = matchDetails.getTeamOneOvers();
                    flag2Url = matchDetails.getTeamTwoScore();
                    try {
                        if (matchDetails.getTitle().trim().isEmpty() || matchDetails.getTitle().startsWith("!") && matchDetails.getMatchState().equals("1")) {
                            int fourth = parseRuns(getFirstPart(matchDetails.getHighlight()));
                            int third = parseRuns(getFirstPart(matchDetails.getDataSource()));
                            int second = Integer.parseInt(matchDetails.getStatusCode());
                            int first = parseRuns(getFirstPart(matchDetails.getCommentary()));
                            int runGap = fourth + third - second - first;
                            if (matchDetails.getMatchState().equals("2")) {
                                if (runGap > 0 && Integer.parseInt(matchDetails.getTeamOneLogo()) == 10)
                                    statusTextView.setText(matchDetails.getMatchType() + " won by " + runGap + " runs");
                                else if (runGap == 0 && Integer.parseInt(matchDetails.getTeamOneLogo()) == 10)
                                    statusTextView.setText(getString(R.string.match_tied));
                                else if (runGap < 0)
                                    statusTextView.setText(matchDetails.getSeriesName() + " won by " + (10 - Integer.parseInt(matchDetails.getTeamOneLogo())) + " wkts");
                            } else {
                                if (runGap > 0)
                                    statusTextView.setText(matchDetails.getSeriesName() + " need " + (runGap + 1) + " runs");
                                else statusTextView.setText("");
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    int balls = StaticHelper.oversToBalls(rateText, matchDetails.getMatchNote().equals("4"));
                    if (balls == 0) return;

                    crr = String.format("%.2f", (double) Math.round((parseRuns(scoreText) / (balls / 6.0)) * 100) / 100);
                }
            }

        }

        // The first flag doubles as the card background.
        flag1View.setImageURI(flag1Url);
        flag2View.setImageURI(flag2Url);

        crrView.setText("CRR: " + crr);

        backgroundImageView.setImageURI(flag1Url);


        String matchStatusText = statusTextView.getText().toString();
        // The notification uses the same id 1338 as the foreground notification, so it is updated
        // in place. Only state "1" adds the score and overs to the text.
        notificationBuilder.setContentTitle("Match pinned: " + matchDetails.getStartTime() + " vs " + matchDetails.getEndTime());
        if (matchDetails.getMatchState().equals("1"))
            notificationBuilder.setContentText(matchDetails.getMatchType() + ": " + scoreText +
                    " (" + rateText + " Ovs)  " + matchStatusText);
        else notificationBuilder.setContentText(matchStatusText);
        notificationManager.notify(1338,notificationBuilder.build());
    }

    /**
     * Keeps the card at the same relative spot after a rotation. The old free space has to be
     * measured before getSize refreshes screenSize. Example: old width 1080 with a 300 card gives
     * 780 free; x 390 is a ratio of 0.5, and a new width of 2340 (2040 free) gives x 1020.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try{
            if(springLayout == null) {
                return;
            }
            float propX, propY;
            final int cardWidth = springLayout.getWidth(), cardHeight = springLayout.getHeight(), bottomPad = getResources().getDimensionPixelSize(R.dimen.spring_bottom_padding);
            final int verticalSpaceOld = screenSize.y - cardHeight, horizontalSpaceOld = screenSize.x - cardWidth;
            windowManager.getDefaultDisplay().getSize(screenSize);

            final int verticalSpaceNew = screenSize.y - cardHeight, horizontalSpaceNew = screenSize.x - cardWidth;

            propX = (float) layoutParams.x / horizontalSpaceOld;
            layoutParams.x = (int) (propX * horizontalSpaceNew);

            propY = (float) layoutParams.y / verticalSpaceOld;

            float newPropY;
            // Keeps at least card height plus bottom padding below the card. Example: 780 free, a
            // 200 card and 100 padding with propY 0.8 leave 0.2 × 780 = 156 < 300. newPropY then
            // becomes 1 − 300/780 ≈ 0.615, so y = 480.
            if ((1 - propY) * verticalSpaceNew < cardHeight + bottomPad) {
                newPropY = 1 - (float) (cardHeight + bottomPad) / verticalSpaceNew;
            } else
                newPropY = propY;
            layoutParams.y = (int) (newPropY * verticalSpaceNew);

            windowManager.updateViewLayout(floatingView, layoutParams);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before onStartCommand, so the builder below sees matchKey and matchTitle still at
        // "". The second setContentTitle call replaces the first.
        setTheme(R.style.AppTheme);
        Intent notificationIntent = new Intent(this, HomeActivity.class);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_NONE on channel "float" keeps the required foreground notification
            // silent.
            NotificationChannel notificationChannel = new NotificationChannel("float", "Floating Score Indicator", NotificationManager.IMPORTANCE_NONE);
            notificationChannel.enableLights(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The polling interval comes from the "polling_sv3" preference, with 3000 as the default.
        pollingClient = new APIPollingClient(getApp(), getApp().getExtrasPrefs().getLong("polling_sv3", 3000));

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder = new NotificationCompat.Builder(this, "float")
                .setContentTitle(matchKey)
                .setContentText(matchKey)
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentTitle(matchTitle)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(R.drawable.ic_baseline_airplay_24);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        }
        showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

        // Posting and then promoting with the same id 1338 ties the foreground state to the
        // notification that updateViews keeps editing. On Android S and later, a
        // ForegroundServiceStartNotAllowedException is logged and the service stops itself. Any
        // other exception is swallowed and the service keeps running.
        Notification notification = notificationBuilder.build();
        notificationManager.notify(1338, notification);
        try{
            startForeground(1338, notification);
        }
        catch (Exception e){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                if(e instanceof ForegroundServiceStartNotAllowedException){
                    Log.warning("FloatingService", "Foreground service start not allowed.", e);
                    stopSelf();
                }
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        // Each teardown group has its own try, so a failure in one still lets the others run. If
        // dismiss already removed the views, removeView throws here; the exception is printed, and
        // the receiver is still unregistered afterwards.
        super.onDestroy();
        try{
            countdownActive = false;
            if (countdownTimer != null) countdownTimer.cancel();
            timer.cancel();
            ((MyApplication) getApplication()).setLiveMatchData("");
        } catch (Exception ignored) {

        }

        stopPolling();

        try{
            if (xSpring != null) xSpring.cancel();
            if (ySpring != null) ySpring.cancel();
            if (notificationManager != null) notificationManager.cancel(1338);
            if (floatingView != null) windowManager.removeView(floatingView);
            if (expandedView != null) windowManager.removeView(expandedView);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        if (networkReceiver != null){
            try{
                getAppContext().unregisterReceiver(networkReceiver);
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    }


    /**
     * The NEW_TASK flag is needed because a Service context is launching an activity; SINGLE_TOP
     * reuses an activity already on top. A non-integer type or format value throws
     * NumberFormatException from parseInt, and the touch listener's catch absorbs it. The static
     * activity's pager is then moved to page 0 for state "0" and to page 1 otherwise.
     */
    void openLiveMatch() {
        if (matchDetails != null) {
            try {
                Integer.parseInt(matchDetails.getMatchFormat());
            } catch (Exception ignored) {
            }
            startActivity(new Intent(this, NewLiveMatchActivity.class)
                    .putExtra("key", matchKey)
                    .putExtra("type", Integer.parseInt(matchDetails.getMatchNote()))
                    .putExtra("format_type_id", Integer.parseInt(matchDetails.getOvers()))
                    .putExtra("team1", matchDetails.getMatchType())
                    .putExtra("team2", matchDetails.getSeriesName())
                    .putExtra("team1_full", matchDetails.getStartTime())
                    .putExtra("team2_full", matchDetails.getEndTime())
                    .putExtra("flag1", flag1Url)
                    .putExtra("flag2", flag2Url)
                    .putExtra("title", matchTitle)
                    .putExtra("status", matchDetails.getMatchState())
                    .putExtra("seriesName", seriesName)
                    .putExtra("matchDay", matchDay)
                    .putExtra("t1f", matchDetails.getCommentaryTitle())
                    .putExtra("t2f", matchDetails.getStatusCodeText())
                    .putExtra("isNewAvailable", isNewAvailable)
                    .putExtra("time", matchDetails.getTeamOneScore() != null ? matchDetails.getTeamOneScore() : "")
                    .putExtra("sf", matchDetails.getExtraInfo())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));

            try {
                if (matchDetails.getMatchState().equals("0")) {
                    liveMatchActivity.viewPager.setCurrentItem(0);
                } else {
                    liveMatchActivity.viewPager.setCurrentItem(1);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start request cancels any countdown. The next update with an '&' start value
        // creates a fresh one.
        if(countdownTimer != null) countdownTimer.cancel();
        countdownActive = false;
        if (intent != null) {
            if (intent.hasExtra("stop")) {
                // stopSelf only requests a stop, so the remaining extras in this intent are still
                // read.
                stopForeground(true);
                stopSelf();
            }
            if(intent.hasExtra("seriesName")) {
                seriesName = intent.getStringExtra("seriesName");
            }
            if(intent.hasExtra("matchDay")) {
                matchDay = intent.getStringExtra("matchDay");
            }
            String matchKeyOld = matchKey;
            startTime = (new Date()).getTime();
            matchKey = intent.getStringExtra("key");
            matchTitle = intent.getStringExtra("title");
            isNewAvailable = intent.getBooleanExtra("isNewAvailable", true);

            typedValue = new TypedValue();

            // On a new key, polling stops and retryCount goes back to 0, so the next 4-second
            // screen check polls the new key. The spinner replaces the old scores until
            // updateViews runs.
            if (matchKeyOld != null && !matchKeyOld.equals(matchKey)) {
                try {
                    retryCount = 0;
                    stopPolling();

                    progressBar.setVisibility(VISIBLE);
                    scoreView.setVisibility(INVISIBLE);
                    secondScoreView.setVisibility(INVISIBLE);
                    flag1View.setVisibility(INVISIBLE);
                    flag2View.setVisibility(INVISIBLE);
                    statusTextView.setText("");
                    statusTextView.setVisibility(INVISIBLE);
                    ballBadgeView.setVisibility(GONE);
                    teamOneNameView.setVisibility(INVISIBLE);
                    teamTwoNameView.setVisibility(INVISIBLE);
                    connectionIcon.setVisibility(INVISIBLE);
                    backgroundImageView.setVisibility(GONE);
                    crrView.setVisibility(GONE);
                    titleView.setVisibility(GONE);
                } catch (Exception ignored) {

                }
            }

            if (matchKey != null) {
                FirebaseDatabase.getInstance();
            }

            // startId is 1 only for the first start request since this instance was created.
            // Views, the timer and the receiver are therefore set up once, and later requests
            // reuse them.
            if (startId == 1) {
                initialize();
            }

        }

        // Service's default here returns START_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Logs "remove_floating" with the milliseconds since the last onStartCommand. It then clears
     * the stored live-match data and stops both springs so they stop moving the window. Next it
     * shrinks the card to nothing around its centre over 200 ms. Only when that animation ends are
     * both windows removed and the service stopped.
     */
    private void dismiss(){
        Bundle bundle = new Bundle();
        bundle.putLong("floating_time", (new Date()).getTime() - startTime);
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("remove_floating", bundle);


        ((MyApplication) getApplication()).setLiveMatchData("");
        if (xSpring != null) xSpring.cancel();
        if (ySpring != null) ySpring.cancel();
        scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                windowManager.removeView(floatingView);
                windowManager.removeView(expandedView);
                stopForeground(true);
                stopSelf();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scaleAnimation.setFillBefore(true);
        expandedView.setVisibility(View.VISIBLE);
        cardView.startAnimation(scaleAnimation);
    }

    private void startPolling() {
        if(pollingActive) return;
        pollingActive = true;
        // The request URL is the application's secondary API URL built from baseUrl, followed by
        // matchKey. Successes go to handleResponse; the error callback returns null, so failures
        // change nothing on screen.
        pollingClient.startPolling(getApp().getSecondaryApiUrl(baseUrl)+matchKey, 0, null, this::handleResponse, error -> null);
    }

    /**
     * The null check matters because isScreenOn can call this whether or not onCreate has created
     * the client.
     */
    private void stopPolling() {
        pollingActive = false;
        if(pollingClient != null) pollingClient.stopPolling();
    }

    /**
     * Maps v to |v − 1|, so 0 → 1, 0.25 → 0.75 and 1 → 0.
     */
    class ReverseInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float v) {
            return Math.abs(v - 1f);
        }
    }

    /**
     * Compares a card rectangle, shrunk to leave out shadow and rounded corners, with a fabSize
     * square centred in the overlay. Example: width 400, elevation 10 and radius 20 remove 10 +
     * 0.293 × 20 ≈ 15, leaving 385. Rect.intersect also replaces rectCardView with the overlap
     * area. The final updateViewLayout is what actually moves the window for drags and spring
     * frames.
     */
    private void updateOverlap(boolean live) {
        int[] positionOfFloatingView = new int[2];
        int[] positionOfExpandedView = new int[2];

        floatingView.getLocationOnScreen(positionOfFloatingView);
        expandedView.getLocationOnScreen(positionOfExpandedView);

        final int fabSize = floatingButton.getCustomSize();
        int width;
        int height;

        final float elevation = cardView.getMaxCardElevation(), radius = cardView.getRadius();
        final double cosine45 = Math.cos(Math.toRadians(45));
        width = floatingView.getWidth() - (int) (elevation + (1 - cosine45) * radius);
        height = floatingView.getHeight() - (int) ((1.5 * elevation) + (1 - cosine45) * radius);

        Rect rectCardView = new Rect(positionOfFloatingView[0],
                positionOfFloatingView[1],
                floatingView.getMeasuredWidth() + positionOfFloatingView[0],
                positionOfFloatingView[1] + floatingView.getMeasuredHeight());

        Rect rectButtonView = new Rect(positionOfExpandedView[0],
                positionOfExpandedView[1],
                expandedView.getMeasuredWidth() + positionOfExpandedView[0],
                positionOfExpandedView[1] + expandedView.getMeasuredHeight());

        int centerX, centerY;

        centerX = (rectButtonView.left + rectButtonView.right) / 2;
        rectButtonView.left = centerX - (fabSize / 2);
        rectButtonView.right = centerX + (fabSize / 2);
        centerY = (rectButtonView.top + rectButtonView.bottom) / 2;
        rectButtonView.top = centerY - (fabSize / 2);
        rectButtonView.bottom = centerY + (fabSize / 2);

        centerX = (rectCardView.left + rectCardView.right) / 2;
        rectCardView.left = centerX - width / 2;
        rectCardView.right = centerX + width / 2;
        centerY = (rectCardView.top + rectCardView.bottom) / 2;
        rectCardView.top = centerY - height / 2;
        rectCardView.bottom = centerY + height / 2;

        boolean intersect = rectCardView.intersect(rectButtonView);

        // Released or spring-driven positions dismiss on overlap and otherwise reset the card
        // colour to textAccent.
        if (!live) {
            int newColor;
            if (intersect) {
                getTheme().resolveAttribute(R.attr.accentColor, typedValue, true);
                newColor = typedValue.data;
                cardView.setCardBackgroundColor(newColor);
                dismiss();
            } else {
                getTheme().resolveAttribute(R.attr.textAccent, typedValue, true);
                newColor = typedValue.data;
                cardView.setCardBackgroundColor(newColor);
            }
        } else {
            if (intersect) {

                int newColor;
                getTheme().resolveAttribute(R.attr.accentColor, typedValue, true);
                newColor = typedValue.data;
                cardView.setCardBackgroundColor(newColor);

                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // canVibrate makes the 60 ms buzz fire once per entry into the button area.
                // Leaving the area sets it back to true.
                if (springLayout.canVibrate) {
                    springLayout.canVibrate = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        v.vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE));
                    else v.vibrate(60);
                }
            } else {
                springLayout.canVibrate = true;
                int newColor;
                getTheme().resolveAttribute(R.attr.textAccent, typedValue, true);
                newColor = typedValue.data;
                cardView.setCardBackgroundColor(newColor);
            }
        }

        try {
            windowManager.updateViewLayout(floatingView, layoutParams);

        } catch (Exception e) {
        }

    }
}
