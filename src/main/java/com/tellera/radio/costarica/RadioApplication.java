package com.tellera.radio.costarica;

import android.app.Application;

/**
 * The application. It keeps itself where code without a Context reaches it: NetworkUtils and the
 * directory of AudioCacheMap.
 */
public class RadioApplication extends Application
{
    static RadioApplication instance;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }
}
