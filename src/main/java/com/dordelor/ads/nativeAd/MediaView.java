/*
 * Shows an ad's media inside a LinearLayout by building one child view from the content's type
 * code: a Fresco image view, a Glide GIF image view, or an inflated video layout bound to an
 * ExoPlayer. For video, the view keeps its player, mute preference and resume position across
 * calls. A repeated video setContent reuses a live player. After release, the next video
 * setContent builds a new player that seeks to the saved position. Tapping the overlay dims it and
 * shows a play/pause button, and startProgressTimer hides them again about two seconds later. The
 * controlsVisible and paused flags are shared by the overlay and button listeners, the
 * end-of-playback listener and the timer. release frees the player and cancels the timer.
 */
package com.dordelor.ads.nativeAd;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.video.VideoSize;
import com.dordelor.ads.R;
import com.dordelor.ads.StaticAdHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaView extends LinearLayout {

    Context context;
    /**
     * Tracks whether the play button paused playback; it is reset to false when a new player
     * starts and set to true when playback ends.
     */
    boolean paused = false;
    /**
     * True while the overlay is dimmed and the play/pause button is shown; the overlay tap, the
     * end-of-playback listener and the timer all flip it.
     */
    boolean controlsVisible = false;

    /**
     * The inflated video layout, set only by video content and left in place after later non-video
     * content, so the overlay methods keep acting on it.
     */
    View controlsView;
    /**
     * Null until video content is set and again after release; setContent builds and starts a new
     * player only while this is null.
     */
    ExoPlayer player;
    Timer progressTimer;
    /**
     * Sound preference carried across players; because it starts true, the first video plays
     * silent until the sound button is tapped.
     */
    private boolean muted = true;

    /**
     * Playback position in milliseconds saved by release and used as the seek target for the next
     * player built, so 0 means start from the beginning.
     */
    private long resumePosition = 0;

    public MediaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The position is read before the player is released, and nulling the field makes the next
     * video content build a fresh player that seeks to that saved position.
     */
    public void release(){
        if(player != null) {
            resumePosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
        if(progressTimer!=null)
            progressTimer.cancel();
    }


    /**
     * Makes the overlay fully transparent, undoing dimOverlay; does nothing before any video
     * layout exists.
     */
    public void clearOverlay(){
        if (controlsView != null) {
            View overlay = controlsView.findViewById(R.id.media_overlay);
            overlay.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    /**
     * Shows exactly one child for the content's type, replacing whatever was there; menuButton,
     * when given, takes the place of the layout's own mute button as the sound toggle.
     */
    public void setContent(MediaContent content,View menuButton) {

        // Clearing first means any exception caught below leaves the view empty rather than
        // showing the old media.
        removeAllViews();
        // Non-video content stops and frees a running video, while video content keeps the
        // existing player so a repeated call does not restart it.
        if (content.getType() != 5) {
            release();
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 1: image through Fresco, 2: image through Glide, 4: not shown, 5: video
        if(content.getType() == 1) {
            try {
                SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
                simpleDraweeView.setLayoutParams(params);
                // FIT_CENTER scales the whole image to fit inside the view without cropping, and
                // autoplay starts animated images as soon as they load.
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .build();
                simpleDraweeView.setHierarchy(hierarchy);
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(content.getUrl())
                        .setAutoPlayAnimations(true)
                        .build();
                simpleDraweeView.setController(controller);
                try {
                    if (simpleDraweeView.getParent() != null) {
                        ((ViewGroup) simpleDraweeView.getParent()).removeView(simpleDraweeView);
                    }
                } catch (Exception ignored) {
                }
                addView(simpleDraweeView);
            } catch (IllegalArgumentException ignored) {
            }
        } else if(content.getType() == 2) {
            try {
                ImageView simpleDraweeView = new ImageView(context);
                simpleDraweeView.setLayoutParams(params);
                simpleDraweeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Decodes the URL as an animated GIF and skips Glide's in-memory cache, so each
                // call decodes the image again instead of reusing a cached copy.
                Glide.with(context)
                        .asGif()
                        .load(Uri.parse(content.getUrl()))
                        .skipMemoryCache(true)
                        .into(simpleDraweeView);
                try {
                    if (simpleDraweeView.getParent() != null) {
                        ((ViewGroup) simpleDraweeView.getParent()).removeView(simpleDraweeView);
                    }
                } catch (Exception ignored) {
                }
                addView(simpleDraweeView);
            } catch (IllegalArgumentException ignored) {
            }
        } else if (content.getType() == 4) {

        } else if (content.getType() == 5) {
            try {
                // Inflated without a parent, so the layout params are set by hand before the
                // layout is added at the end of this branch.
                controlsView = LayoutInflater.from(context).inflate(R.layout.native_media_video, null);
                controlsView.setLayoutParams(params);
                View soundButton;
                // An external button takes over the sound toggle and the built-in one is hidden;
                // otherwise the built-in button is shown and used.
                if (menuButton != null) {
                    controlsView.findViewById(R.id.mute_button).setVisibility(GONE);
                    soundButton = menuButton;
                } else {
                    controlsView.findViewById(R.id.mute_button).setVisibility(VISIBLE);
                    soundButton = controlsView.findViewById(R.id.mute_button);
                }
                soundButton.setVisibility(VISIBLE);

                // A second local is needed because soundButton is assigned in two branches
                // and so cannot be captured by the listener below.
                View clickTarget = soundButton;



                soundButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StaticAdHelper.handleClick(v,3);
                        if (player == null) {
                            return;
                        }
                        // A volume of 0 counts as muted, so each tap flips between 0 and full
                        // volume; plain ImageViews swap icons, while other views, ImageButton
                        // included, show sound-on as the selected state.
                        if (player.getVolume() == 0) {
                            player.setVolume(1.0f);
                            // Recording the choice in muted makes a player built later, after
                            // release, start with the same sound setting.
                            setMuted(MediaView.this, false);
                            if (clickTarget instanceof ImageView && !(clickTarget instanceof ImageButton)) {
                                ((ImageView) clickTarget).setImageResource(R.drawable.ic_volume_on);
                            } else {
                                clickTarget.setSelected(true);
                            }
                        } else {
                            player.setVolume(0);

                            setMuted(MediaView.this, true);
                            if (clickTarget instanceof ImageView && !(clickTarget instanceof ImageButton)) {
                                ((ImageView) clickTarget).setImageResource(R.drawable.ic_volume_off);
                            } else {
                                clickTarget.setSelected(false);
                            }
                        }
                    }
                });

                // Only a missing player is built and started; an existing player keeps its current
                // playback and volume untouched by this block.
                if (player == null) {
                    player = new ExoPlayer.Builder(context).build();
                    MediaItem mediaItem = MediaItem.fromUri(content.getUri());
                    player.setMediaItem(mediaItem);
                    player.prepare();
                    paused = false;
                    // Seeks to the position saved by the last release, so a saved 12000 ms resumes
                    // twelve seconds in, while a first player seeks to 0.
                    player.seekTo(resumePosition);
                    player.setPlayWhenReady(true);
                    // Applies the saved mute preference and brings the sound button's icon or
                    // selected state in line with it.
                    if (muted) {
                        player.setVolume(0);
                        if (soundButton instanceof ImageView && !(soundButton instanceof ImageButton)) {
                            ((ImageView) soundButton).setImageResource(R.drawable.ic_volume_off);
                        } else {
                            soundButton.setSelected(false);
                        }
                    } else {
                        player.setVolume(1f);
                        if (soundButton instanceof ImageView && !(soundButton instanceof ImageButton)) {
                            ((ImageView) soundButton).setImageResource(R.drawable.ic_volume_on);
                        } else {
                            soundButton.setSelected(true);
                        }
                    }
                }
                StyledPlayerView playerView = controlsView.findViewById(R.id.player_view);
                playerView.setResizeMode(4);
                // The built-in controller is turned off, so the overlay and play button below are
                // the only playback controls.
                playerView.setUseController(false);
                playerView.setPlayer(player);
                // A tap on the overlay toggles the controls: showing them dims the overlay and
                // starts the hide countdown, and hiding them stops the countdown and clears the
                // dim.
                controlsView.findViewById(R.id.media_overlay).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("xxPlayPause", controlsVisible + " .. ");
                        if (!controlsVisible) {
                            controlsVisible = true;
                            dimOverlay();
                            controlsView.findViewById(R.id.play_pause_button).setVisibility(VISIBLE);
                            // Stopping before starting cancels any earlier countdown, because
                            // startProgressTimer replaces progressTimer and the old timer would
                            // otherwise keep ticking and hide the control early.
                            stopProgressTimer();
                            startProgressTimer();
                        } else {
                            stopProgressTimer();
                            controlsVisible = false;
                            clearOverlay();
                            controlsView.findViewById(R.id.play_pause_button).setVisibility(GONE);
                        }
                    }
                });

                ImageView playButton = controlsView.findViewById(R.id.play_pause_button);

                playButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("xxPlayPauseBtn", controlsVisible + " .. " + paused);
                        // Taps count only while the controls are showing; each tap restarts the
                        // countdown so the button stays up for another two seconds or so, then
                        // toggles playWhenReady and swaps the icon.
                        if (controlsVisible && player != null) {
                            stopProgressTimer();
                            startProgressTimer();
                            if (paused) {
                                paused = false;
                                player.setPlayWhenReady(true);
                                playButton.setImageResource(R.drawable.ic_pause);
                            } else {
                                paused = true;
                                player.setPlayWhenReady(false);
                                playButton.setImageResource(R.drawable.ic_play);
                            }
                        }
                    }
                });

                // Only the playback state is acted on.
                player.addListener(new Player.Listener() {

                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        // 4: playback ended, rewind and show the play control
                        if (playbackState == 4) {
                            // No timer is started here, so after the end the dimmed play control
                            // stays up until a tap, and tapping play then resumes from position 0.
                            paused = true;
                            controlsVisible = true;
                            player.seekTo(0);
                            player.setPlayWhenReady(false);
                            dimOverlay();
                            controlsView.findViewById(R.id.play_pause_button).setVisibility(VISIBLE);
                            ((ImageView) controlsView.findViewById(R.id.play_pause_button)).setImageResource(R.drawable.ic_play);
                        }
                    }
                });
                // Added only after every listener is wired, so an exception above leaves this view
                // without a child.
                addView(controlsView);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Stores the sound preference that the next newly built player applies.
     */
    static void setMuted(MediaView mediaView, boolean muted){
        mediaView.muted = muted;
    }



    /**
     * Tints the overlay with translucent black while the controls show; does nothing before any
     * video layout exists.
     */
    public  void dimOverlay(){
        if (controlsView != null) {
            View overlay = controlsView.findViewById(R.id.media_overlay);
            overlay.setBackgroundColor(Color.parseColor("#33000000"));
        }
    }

    // Hides the play/pause control once the timer has ticked three times.
    public void startProgressTimer() {
        // The Timer runs its task on its own thread, with ticks at 0, 1000 and 2000 ms, so the
        // third tick hides the control about two seconds after the start.
        progressTimer = new Timer();
        // A one-element array lets the anonymous task change the counter, since captured locals
        // must be effectively final.
        final int[] c = {0};
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                c[0]++;
                // View changes are posted to the main thread because the Timer's thread must not
                // touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The counter is read when the posted task runs and may already be past 3,
                        // so >= still triggers the hide.
                        if (c[0] >= 3) {
                            progressTimer.cancel();
                            controlsVisible = false;
                            if (controlsView != null) {
                                controlsView.findViewById(R.id.play_pause_button).setVisibility(GONE);
                                clearOverlay();
                            }
                        }
                    }
                });
            }
        }, 0, 1000);

    }

    public void stopProgressTimer() {

        // Does nothing before any timer has been created, and cancelling a Timer that is already
        // cancelled has no effect.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

}
