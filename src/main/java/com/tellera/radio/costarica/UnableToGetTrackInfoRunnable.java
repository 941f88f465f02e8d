/*
 * Runnable that closes dialog 3 and shows a toast saying track info could not be obtained.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable
    implements Runnable
{
    final Shoutcastradio_1581536432_30f8e515df outer;

    UnableToGetTrackInfoRunnable(Shoutcastradio_1581536432_30f8e515df mainActivity)
    {
        this.outer = mainActivity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
