package com.tellera.radio.costarica;

/**
 * One item of an AudioCacheMap: its state, its flag (true while its file is in the cache), its
 * file's name inside the map's directory, and its download progress.
 */
public class CacheItem
{
    public enum CacheItemState { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public CacheItemState state = CacheItemState.READY;
    public boolean flag;
    public String path = "";
    public int progress;

    /** An item the cache does not hold. */
    public static CacheItem empty()
    {
        return new CacheItem();
    }
}
