package com.tellera.radio.costarica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Plays the service host for tests: delivers each intent started with startService to a new
 * instance of its service, as the system would, and runs the loopers until all is idle.
 */
final class ServiceHost
{
    private ServiceHost()
    {
    }

    /** Delivers started intents until none is left; PlaylistManager and AudioService only. */
    static void deliverAll()
    {
        Application app = RuntimeEnvironment.getApplication();
        idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle())
        {
            deliver(intent);
        }
    }

    @SuppressWarnings("unchecked")
    static Service deliver(Intent intent)
    {
        try
        {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().get();
            service.onStartCommand(intent, 0, 1);
            idle();
            return service;
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Runs every looper until nothing is queued. */
    static void idle()
    {
        for (int round = 0; round < 3; round++)
        {
            for (Looper looper : ShadowLooper.getAllLoopers())
            {
                if (looper != Looper.getMainLooper())
                {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper until condition holds, for at most 15 seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException
    {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
