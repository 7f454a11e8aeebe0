// Stand-in for the partner build of the IAB Open Measurement SDK (com.iab.omid.library.crackletech), which no
// registry serves: called members only. It measures nothing and sends nothing; it keeps the session state the
// callers drive (activation, started/finished sessions, events) so their order can be checked.
package com.iab.omid.library.crackletech.adsession.media;

import com.iab.omid.library.crackletech.adsession.AdSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaEvents {
    private final AdSession adSession;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        return new MediaEvents(adSession);
    }

    public void start(float duration, float mediaPlayerVolume) {
        checkVolume(mediaPlayerVolume);
        record("start");
    }

    public void firstQuartile() {
        record("firstQuartile");
    }

    public void midpoint() {
        record("midpoint");
    }

    public void thirdQuartile() {
        record("thirdQuartile");
    }

    public void complete() {
        record("complete");
    }

    public void pause() {
        record("pause");
    }

    public void resume() {
        record("resume");
    }

    public void skipped() {
        record("skipped");
    }

    public void volumeChange(float mediaPlayerVolume) {
        checkVolume(mediaPlayerVolume);
        record("volumeChange");
    }

    public void adUserInteraction(InteractionType interactionType) {
        if (interactionType == null) {
            throw new IllegalArgumentException("InteractionType is null");
        }
        record("adUserInteraction");
    }

    /** The events sent so far, in order. */
    public List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private void record(String event) {
        if (!adSession.isStarted() || adSession.isFinished()) {
            throw new IllegalStateException("AdSession is not started");
        }
        events.add(event);
    }

    private static void checkVolume(float volume) {
        if (volume < 0f || volume > 1f) {
            throw new IllegalArgumentException("Invalid Media volume");
        }
    }
}
