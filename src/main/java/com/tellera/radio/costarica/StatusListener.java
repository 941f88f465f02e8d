package com.tellera.radio.costarica;

/**
 * Told when an item of an AudioCacheMap changes its state.
 */
public interface StatusListener
{
    void onStatusChanged(String key, CacheItem.CacheItemState state);
}
