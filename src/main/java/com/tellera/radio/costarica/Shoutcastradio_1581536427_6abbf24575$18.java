/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string; nothing on the
 * activity is reset.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536427_6abbf24575$18
    implements Runnable
{
    final Shoutcastradio_1581536427_6abbf24575
        activity;

    Shoutcastradio_1581536427_6abbf24575$18(
            Shoutcastradio_1581536427_6abbf24575 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);

        Toast.makeText(activity,
            R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
    }
}
