/*
 * Drives the media-button receiver against a live PlayerAudioService under Robolectric. setUp
 * registers two 60-second tracks with ShadowMediaPlayer, records every MediaPlayer created, and
 * starts the service with a play intent carrying both tracks. Each simulated broadcast goes to a
 * new PlayerBroadcastReceiver. Every service start it requested is then fed to the same service
 * controller, so the state read afterwards from the newest player reflects the service's reaction.
 * The tests cover play/pause, next, becoming noisy and stop, the headset hook's single versus
 * double press, and which events abort the broadcast.
 */
package com.ixlalor.mobile.android.sharebox.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;

import com.ixlalor.mobile.android.sharebox.service.android.PlayerAudioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerBroadcastReceiverTest {

    /**
     * Players in creation order; the last one belongs to the current track.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Kept as a field so the next-track test can compare the new player's data source with it.
     */
    private final Uri second = Uri.parse("file:///music/two.mp3");
    private ServiceController<PlayerAudioService> service;

    @Before
    public void setUp() {
        // Set before the service is created so that the very first player is recorded too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        final Uri first = Uri.parse("file:///music/one.mp3");
        for (Uri track : Arrays.asList(first, second)) {
            // Registers each track with ShadowMediaPlayer as media lasting 60000 ms that prepares
            // with no delay, so the service's players can take these sources and play them.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), track), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        service = Robolectric.buildService(PlayerAudioService.class).create();
        service.withIntent(new Intent(PlayerAudioService.ACTION_PLAY)
                .putParcelableArrayListExtra(PlayerAudioService.EXTRA_TRACKS, new ArrayList<>(Arrays.asList(first, second))))
                .startCommand(0, 0);
    }

    /** Delivers the broadcast and hands what it starts to the service; tells whether it was aborted. */
    private boolean receive(Intent intent) {
        final BroadcastReceiver receiver = new PlayerBroadcastReceiver();
        receiver.onReceive(app(), intent);
        // The receiver only queues service starts; without this step the service would never see
        // the key.
        deliver();
        // An aborted broadcast is one the receiver consumed, so it is not passed on to
        // lower-priority receivers of the ordered broadcast.
        return shadowOf(receiver).isBroadcastAborted();
    }

    private boolean press(int keyCode, int action) {
        return receive(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
    }

    private void deliver() {
        Intent started;
        // Drains every queued start, in order, into the one service instance, so a receiver that
        // starts the service several times has all of them handled.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            service.withIntent(started).startCommand(0, 1);
        }
    }

    private boolean playing() {
        return players.get(players.size() - 1).isPlaying();
    }

    @Test
    public void theMediaKeysDriveThePlayer() {
        assertTrue(playing());
        // A handled key-down both pauses and aborts the broadcast.
        assertTrue(press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN));
        assertFalse(playing());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN);
        assertTrue(playing());

        press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN);
        // Next makes a new player for the second track instead of reusing the first, which is why
        // the count becomes 2.
        assertEquals(2, players.size());
        assertEquals(DataSource.toDataSource(app(), second), shadowOf(players.get(1)).getDataSource());
        assertTrue(playing());

        receive(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertFalse(playing());
        press(KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_DOWN);
        // Stop ends with the service stopping itself, not just pausing.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void theHeadsetHookTogglesAfterAPauseOrSkipsOnADoublePress() {
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN);
        // A single hook press does not act at once; playback is unchanged until the delay runs
        // out.
        assertTrue(playing());
        // Advances the main looper by 300 ms so the receiver's delayed single-press action fires;
        // the start it queues is then handed over by deliver.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        deliver();
        assertFalse(playing());

        // Two presses before the delay runs out count as a double press: the player skips to the
        // next track (a second player) and keeps playing, instead of toggling.
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN);
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        deliver();
        assertEquals(2, players.size());
        assertTrue(playing());
    }

    @Test
    public void aKeyReleaseStartsNothingAndAnUnknownKeyIsLeftToOthers() {
        // A key release is still consumed, yet it starts nothing, so playback goes on.
        assertTrue(press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_UP));
        assertTrue(playing());
        // A key the receiver does not handle is left unaborted for other receivers.
        assertFalse(press(KeyEvent.KEYCODE_A, KeyEvent.ACTION_DOWN));
    }
}
