package com.tellera.radio.costarica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Plays the service host for tests: delivers each intent started with startService to a new
 * instance of its service, as the system would, and runs the loopers until all is idle; hands
 * bindService callers a bound service.
 */
final class ServiceHost
{
    /** The service bindService hands out, and the intent it binds with (recorded as started, not delivered). */
    private static ServiceController<? extends Service> bound;
    private static Intent.FilterComparison bindIntent;

    private ServiceHost()
    {
    }

    /** Delivers started intents until none is left; the bound service's bindService intent is skipped. */
    static void deliverAll()
    {
        Application app = RuntimeEnvironment.getApplication();
        idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle())
        {
            if (!new Intent.FilterComparison(intent).equals(bindIntent))
            {
                deliver(intent);
            }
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

    /**
     * Has bindService hand every caller the binder of a new instance of type, as the system would.
     * The instance made by the call before is destroyed, so that it no longer hears broadcasts.
     */
    static IBinder bindable(Class<? extends Service> type)
    {
        if (bound != null)
        {
            bound.destroy();
        }
        Application app = RuntimeEnvironment.getApplication();
        bound = Robolectric.buildService(type).create();
        bindIntent = new Intent.FilterComparison(new Intent(app, type));
        IBinder binder = bound.get().onBind(bindIntent.getIntent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
        return binder;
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
