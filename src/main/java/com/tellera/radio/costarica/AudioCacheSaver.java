package com.tellera.radio.costarica;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the AudioCacheMap that AudioCacheService shares under FILENAME to the app's private file
 * of that name, in the foreground, and broadcasts SAVED, or ERROR when it cannot, with FILENAME.
 */
public class AudioCacheSaver extends IntentService
{
    public AudioCacheSaver()
    {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Started with startForegroundService.
        startForeground(R.id.audio_cache_saver_notification, new NotificationCompat.Builder(this, "audio_cache")
            .setContentTitle(getString(R.string.audio_manager_notification_channel))
            .setSmallIcon(android.R.drawable.stat_sys_download).build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent request)
    {
        String filename = request.getStringExtra("com.tellera.radio.costarica.extra.FILENAME");
        String event = "SAVED";
        try
        {
            AudioCacheService.getCache(filename).save(this, filename);
        }
        catch (IOException e)
        {
            event = "ERROR";
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            new Intent("com.tellera.radio.costarica.AudioCacheSaver.broadcast." + event)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtras(request));
    }
}
