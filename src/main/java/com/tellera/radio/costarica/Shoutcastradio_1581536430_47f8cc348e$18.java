/*
 * Runnable that closes dialog 3 in the activity and shows a toast saying the track info could not
 * be fetched.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536430_47f8cc348e$18 implements Runnable
{

    final Shoutcastradio_1581536430_47f8cc348e outer;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // The literal 1 equals Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    Shoutcastradio_1581536430_47f8cc348e$18(Shoutcastradio_1581536430_47f8cc348e shoutcastradio_1581536430_47f8cc348e)
    {
        outer = shoutcastradio_1581536430_47f8cc348e;
    }
}
