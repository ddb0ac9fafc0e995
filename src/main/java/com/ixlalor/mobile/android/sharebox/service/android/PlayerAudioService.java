/*
 * Keeps one MediaPlayer for the current position in a queue of URIs and moves through that queue
 * as start commands arrive. Each action is handled in onStartCommand, which either replaces the
 * queue or steers the current player. play builds a fresh player for a position and releases the
 * old one first, and release frees it. The queue, index and player are shared by these paths, and
 * each player's completion callback calls play again to advance.
 */
package com.ixlalor.mobile.android.sharebox.service.android;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a queue of audio tracks with MediaPlayer. PLAY gives the queue (EXTRA_TRACKS, from
 * EXTRA_INDEX); PLAY_PAUSE, RESUME, PAUSE, STOP, NEXT and PREVIOUS come from the media buttons.
 */
public class PlayerAudioService extends Service {

    public static final String ACTION_PLAY = "PlayerAudioService.PLAY";
    public static final String EXTRA_TRACKS = "EXTRA_TRACKS";
    public static final String EXTRA_INDEX = "EXTRA_INDEX";

    private final List<Uri> tracks = new ArrayList<>();
    /**
     * Position of the track the current player was built for. It stays set after a failed prepare,
     * so a later PLAY_PAUSE or RESUME retries that track.
     */
    private int index;
    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent matches no branch and only returns.
        final String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            tracks.clear();
            final List<Uri> queue = intent.getParcelableArrayListExtra(EXTRA_TRACKS);
            if (queue != null) {
                tracks.addAll(queue);
            }
            // Defaults to the first track; play rejects an index outside the queue.
            play(intent.getIntExtra(EXTRA_INDEX, 0));
        } else if ("PlayerAudioService.PLAY_PAUSE".equals(action)) {
            // With no player (never built, or released after an error), these commands rebuild one
            // at the saved index.
            if (player == null) {
                play(index);
            } else if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        } else if ("PlayerAudioService.RESUME".equals(action)) {
            if (player == null) {
                play(index);
            } else if (!player.isPlaying()) {
                player.start();
            }
        } else if ("PlayerAudioService.PAUSE".equals(action)) {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } else if ("PlayerAudioService.NEXT".equals(action)) {
            // Out-of-range steps are dropped by play's range check, so the current track carries
            // on: with 3 tracks at index 2, NEXT asks for 3 and nothing changes; PREVIOUS at 0
            // asks for -1.
            play(index + 1);
        } else if ("PlayerAudioService.PREVIOUS".equals(action)) {
            play(index - 1);
        } else if ("PlayerAudioService.STOP".equals(action)) {
            // Stopping the service leads to onDestroy, which releases the player.
            stopSelf();
        }
        // The system does not recreate the service after killing it, so the queue held in memory
        // is lost then.
        return START_NOT_STICKY;
    }

    /**
     * Plays the track at the index of the queue, if there is one; the next one follows when it
     * ends.
     */
    private void play(int trackIndex) {
        // The check runs before release, so a bad index never stops what is already playing.
        if (trackIndex < 0 || trackIndex >= tracks.size()) {
            return;
        }
        release();
        index = trackIndex;
        player = new MediaPlayer();
        try {
            player.setDataSource(this, tracks.get(index));
            // Chains each player to the next track. At the end of the queue the range check ends
            // the chain, and the finished player stays held until release.
            player.setOnCompletionListener(mp -> play(index + 1));
            // prepare is synchronous, so play returns only once the source is ready and started.
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            // An unreadable source or a player error is logged and the player is dropped, leaving
            // player null while index still names the failed track.
            ShareBoxLogger.e(this, "can't play " + tracks.get(index), e);
            release();
        }
    }

    /**
     * Nulling the field after release makes the null checks in onStartCommand skip a released
     * player.
     */
    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
