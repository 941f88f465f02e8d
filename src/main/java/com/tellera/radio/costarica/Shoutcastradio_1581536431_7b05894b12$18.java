/*
 * Runnable that closes dialog 3 and shows a toast with the unable_to_get_track_info string.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536431_7b05894b12$18 implements Runnable
{
    Shoutcastradio_1581536431_7b05894b12$18(Shoutcastradio_1581536431_7b05894b12 shoutcastradio_1581536431_7b05894b12)
    {
        activity = shoutcastradio_1581536431_7b05894b12;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // The duration argument 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Shoutcastradio_1581536431_7b05894b12 activity;
}
