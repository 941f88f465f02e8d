/*
 * Closes dialog 3 and reports, in a toast, that track info could not be fetched.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536425_f0fb8bba9a$18
        implements Runnable
{
    final Shoutcastradio_1581536425_f0fb8bba9a activity;

    Shoutcastradio_1581536425_f0fb8bba9a$18(Shoutcastradio_1581536425_f0fb8bba9a activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
