package com.tellera.radio.costarica;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache file FILENAME from the app's private files into a new AudioCacheMap, puts it in
 * AudioCacheService's shared maps under that name, and broadcasts LOADED; FILE_NOT_FOUND or ERROR
 * when it cannot. Each broadcast echoes FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService
{
    public AudioCacheLoader()
    {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent request)
    {
        String filename = request.getStringExtra("com.tellera.radio.costarica.extra.FILENAME");
        String event = "LOADED";
        try
        {
            AudioCacheMap cache = new AudioCacheMap(AudioCacheService.getMaxCacheSize(), null);
            cache.load(this, filename);
            AudioCacheService.putCache(filename, cache);
        }
        catch (FileNotFoundException e)
        {
            event = "FILE_NOT_FOUND";
        }
        catch (IOException e)
        {
            event = "ERROR";
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            new Intent("com.tellera.radio.costarica.AudioCacheLoader.broadcast." + event)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtras(request));
    }
}
