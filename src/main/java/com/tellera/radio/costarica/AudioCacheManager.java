package com.tellera.radio.costarica;

import android.app.PendingIntent;

/**
 * What a bound caller asks of the audio cache: its items, their files and states, downloading and
 * deleting them.
 */
public interface AudioCacheManager
{
    boolean deleteCacheItem(String uri);

    String getCachePath();

    CacheItem getCacheItem(String uri);

    boolean hasCacheItem(String uri);

    boolean isCacheAvailable(String uri);

    String getCacheFilePath(String uri);

    String getCachedFileName(String uri);

    boolean download(String itemKey, boolean overwrite, boolean autoplay, PendingIntent then);

    boolean startDownload(String uri);

    void cancelDownload(String uri);

    void setItemState(String uri, CacheItem.CacheItemState state);

    void setItemProgressState(String uri, int progress, CacheItem.CacheItemState state);

    void setItemProgress(String uri, int progress);

    void setItemFlag(String uri, boolean flag);
}
