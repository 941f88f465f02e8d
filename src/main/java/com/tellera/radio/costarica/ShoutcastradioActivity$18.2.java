/*
 * Removes dialog 3 and shows a long toast (duration 1) saying the track info could not be got.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class ShoutcastradioActivity$18
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final ShoutcastradioActivity outer;

    ShoutcastradioActivity$18(ShoutcastradioActivity shoutcastradio)
    {
        outer = shoutcastradio;
    }
}
