/*
 * Turns media-button broadcasts into action intents for PlayerAudioService, sending them on key
 * down and then consuming the event, and pauses the service when audio becomes noisy. A first
 * headset-hook press is held back by a 300 ms delayed callback so that a second press can become a
 * skip instead; that pending state lives in the companion object.
 */
package com.ixlalor.mobile.android.sharebox.service.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.view.KeyEvent

import com.ixlalor.mobile.android.sharebox.service.android.PlayerAudioService

import org.jetbrains.anko.intentFor

class PlayerBroadcastReceiver : BroadcastReceiver() {

    companion object {

        /**
         * True between a first headset-hook press and either its delayed callback or a second
         * press; it is kept in the companion so it outlives any one receiver instance.
         */
        private var pendingDoubleTap = false

        private var pendingDoubleTapCallback: Runnable? = null

        /**
         * Handler() binds to the looper of the thread that first loads the companion.
         */
        private val handler = Handler()

    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_MEDIA_BUTTON -> {
                val keyEvent = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                        ?: return
                val keyCode = keyEvent.keyCode
                val action = keyEvent.action
                // Play only resumes and pause only pauses; the headset hook and the play/pause key
                // map to the toggle. Other keys return early, so they are never aborted.
                val playerIntentAction = when (keyCode) {
                    KeyEvent.KEYCODE_MEDIA_PLAY -> "PlayerAudioService.RESUME"
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> "PlayerAudioService.PAUSE"
                    KeyEvent.KEYCODE_HEADSETHOOK,
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> "PlayerAudioService.PLAY_PAUSE"
                    KeyEvent.KEYCODE_MEDIA_STOP -> "PlayerAudioService.STOP"
                    KeyEvent.KEYCODE_MEDIA_NEXT -> "PlayerAudioService.NEXT"
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> "PlayerAudioService.PREVIOUS"
                    else -> return
                }

                // Key-up events start nothing but are still aborted below, so each press acts
                // once.
                if (action == KeyEvent.ACTION_DOWN) {
                    val playerIntent = Intent(context, PlayerAudioService::class.java)
                    // Headset hook: a second press within 300 ms skips to the next track
                    if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                        // Trace: a press at 0 ms posts the callback for 300 ms. A press at 200 ms
                        // cancels it and sends NEXT. With no second press, the callback fires and
                        // sends PLAY_PAUSE.
                        if (pendingDoubleTap) {
                            handler.removeCallbacks(pendingDoubleTapCallback)
                            pendingDoubleTap = false
                            playerIntent.action = "PlayerAudioService.NEXT"
                            context.startService(playerIntent)
                        } else {
                            pendingDoubleTap = true
                            pendingDoubleTapCallback = object : Runnable {
                                override fun run() {
                                    pendingDoubleTap = false
                                    playerIntent.action = "PlayerAudioService.PLAY_PAUSE"
                                    context.startService(playerIntent)
                                }
                            }
                            handler.postDelayed(pendingDoubleTapCallback, 300)
                        }
                    } else {
                        playerIntent.action = playerIntentAction
                        context.startService(playerIntent)
                    }
                }
                // Stops an ordered media-button broadcast here, so lower-priority receivers do not
                // also act on a key handled above.
                abortBroadcast()
            }
            // Fires when output is about to move to the speaker, for example when headphones are
            // unplugged.
            AudioManager.ACTION_AUDIO_BECOMING_NOISY -> context.startService(
                    context.intentFor<PlayerAudioService>().setAction("PlayerAudioService.PAUSE"))
        }

    }
}
