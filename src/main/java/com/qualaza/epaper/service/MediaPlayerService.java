/*
 * Keeps one static IMediaPlayer shared across the app, plus helpers to start and stop this
 * unbindable service. The service itself does no playback. The player lives in a static field, so
 * it persists as long as the process does.
 */
package com.qualaza.epaper.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import android.support.annotation.Nullable;

public class MediaPlayerService extends Service {

    public static Intent newIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    public static void start(Context context) {
        Intent intent = newIntent(context);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = newIntent(context);
        context.stopService(intent);
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static IMediaPlayer player;

    /**
     * Passing a different player first stops the old one if it is playing, then releases it.
     * Passing the same instance changes nothing. Passing null releases and clears the current
     * player.
     */
    public static void setPlayer(IMediaPlayer player) {
        if (MediaPlayerService.player != null
                && MediaPlayerService.player != player) {
            if (MediaPlayerService.player.isPlaying()) {
                MediaPlayerService.player.stop();
            }
            MediaPlayerService.player.release();
            MediaPlayerService.player = null;
        }
        MediaPlayerService.player = player;
    }

    public static IMediaPlayer getPlayer() {
        return player;
    }

}
