package com.tellera.radio.costarica;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a download made for another cache file than the current one: marks KEY downloaded at
 * PATH in the cache AUDIO_CACHE_FILENAME (the shared map, else the file, else a new map), saves
 * that file in the foreground, and broadcasts SAVED with KEY, PATH, AUTOPLAY and AUTOPLAY_INTENT,
 * or ERROR with KEY.
 */
public class AudioCacheUpdater extends IntentService
{
    private static final String EXTRA = "com.tellera.radio.costarica.extra.";

    public AudioCacheUpdater()
    {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Started with startForegroundService.
        startForeground(R.id.audio_cache_updater_notification, new NotificationCompat.Builder(this, "audio_cache")
            .setContentTitle(getString(R.string.audio_manager_notification_channel))
            .setSmallIcon(android.R.drawable.stat_sys_download).build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent request)
    {
        String filename = request.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        String key = request.getStringExtra(EXTRA + "KEY");
        String event = "SAVED";
        try
        {
            AudioCacheMap cache = AudioCacheService.getCache(filename);
            if (cache == null)
            {
                cache = new AudioCacheMap(AudioCacheService.getMaxCacheSize(), null);
                try
                {
                    cache.load(this, filename);
                }
                catch (FileNotFoundException e)
                {
                    // A cache file not saved yet starts empty.
                }
            }
            cache.setPath(key, new File(request.getStringExtra(EXTRA + "PATH")).getName());
            cache.setFlag(key, true);
            cache.setState(key, CacheItem.CacheItemState.DOWNLOADED);
            cache.save(this, filename);
        }
        catch (IOException e)
        {
            event = "ERROR";
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            new Intent("com.tellera.radio.costarica.AudioCacheUpdater.broadcast." + event)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtras(request));
    }
}
