package com.ixlalor.mobile.android.sharebox.service.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays a queue of audio tracks.
 */
public class PlayerAudioService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // TODO [J]
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
