/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536428_9dc329ce46$18
    implements Runnable
{

    final Shoutcastradio_1581536428_9dc329ce46 owner;

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    Shoutcastradio_1581536428_9dc329ce46$18(Shoutcastradio_1581536428_9dc329ce46 shoutcastradio_1581536428_9dc329ce46)
    {
        owner = shoutcastradio_1581536428_9dc329ce46;
    }
}
