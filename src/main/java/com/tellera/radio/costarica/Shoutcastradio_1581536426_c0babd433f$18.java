/*
 * Runnable that closes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536426_c0babd433f$18
    implements Runnable
{

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // The literal 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    final Shoutcastradio_1581536426_c0babd433f this$0;

    Shoutcastradio_1581536426_c0babd433f$18(Shoutcastradio_1581536426_c0babd433f shoutcastradio_1581536426_c0babd433f)
    {
        this$0 = shoutcastradio_1581536426_c0babd433f;
    }
}
