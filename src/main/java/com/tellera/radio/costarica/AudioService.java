/*
 * Keeps the last playlist handed in and the title now playing in static fields that any thread can
 * read without an instance, and runs at most one MediaPlayer: a PLAY intent releases the current
 * player before starting the new URL, and a STOP intent releases it and ends the service. It
 * accepts no binding.
 */
package com.tellera.radio.costarica;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays one item's URL with MediaPlayer when a station screen asks it to, and stops. The
 * PlaylistManagers hand it the playlist they load or expand.
 */
public class AudioService extends Service
{
    static final String ACTION_PLAY = "com.tellera.radio.costarica.AudioService.action.PLAY";
    static final String ACTION_STOP = "com.tellera.radio.costarica.AudioService.action.STOP";
    static final String EXTRA_URL = "com.tellera.radio.costarica.AudioService.extra.URL";
    static final String EXTRA_TITLE = "com.tellera.radio.costarica.AudioService.extra.TITLE";

    /**
     * Volatile so a playlist handed in on one thread is seen by readers on another.
     */
    private static volatile Playlist playlist;
    private static volatile String playingTitle;

    private MediaPlayer player;

    static void onPlaylistLoaded(Playlist loaded)
    {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded)
    {
        playlist = expanded;
    }

    static Playlist getPlaylist()
    {
        return playlist;
    }

    /** The title of the item playing now, or null. */
    static String getPlayingTitle()
    {
        return playingTitle;
    }

    static Intent newPlayIntent(Context context, String url, String title)
    {
        return new Intent(ACTION_PLAY, null, context, AudioService.class)
            .putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if ((intent != null) && ACTION_PLAY.equals(intent.getAction()))
        {
            // Releasing first keeps a second PLAY from leaving the earlier player still sounding.
            stopPlaying();
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            // Playback starts only when the asynchronous prepare finishes, so onStartCommand
            // returns without waiting on the network.
            player.setOnPreparedListener(MediaPlayer::start);
            try
            {
                player.setDataSource(intent.getStringExtra(EXTRA_URL));
                player.prepareAsync();
                // Set only after the source is accepted, so a failed PLAY leaves the title null.
                playingTitle = intent.getStringExtra(EXTRA_TITLE);
            }
            catch (IOException e)
            {
                stopPlaying();
            }
        }
        else if ((intent != null) && ACTION_STOP.equals(intent.getAction()))
        {
            stopPlaying();
            stopSelf();
        }
        // A killed service is not recreated just to get a null intent; playback resumes only on a
        // new PLAY.
        return START_NOT_STICKY;
    }

    private void stopPlaying()
    {
        if (player != null)
        {
            player.release();
            player = null;
        }
        playingTitle = null;
    }

    @Override
    public void onDestroy()
    {
        stopPlaying();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
