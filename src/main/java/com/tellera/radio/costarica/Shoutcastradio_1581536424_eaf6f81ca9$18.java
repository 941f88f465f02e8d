/*
 * When run, removes dialog 3 from the enclosing object and shows a toast with the
 * unable_to_get_track_info string.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

/**
* Tells the user that the track info could not be fetched.
*/
final class Shoutcastradio_1581536424_eaf6f81ca9$18
    implements Runnable
{

    final Shoutcastradio_1581536424_eaf6f81ca9 this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // The duration argument 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Shoutcastradio_1581536424_eaf6f81ca9$18(Shoutcastradio_1581536424_eaf6f81ca9 shoutcastradio_1581536424_eaf6f81ca9)
    {
        this$0 = shoutcastradio_1581536424_eaf6f81ca9;
    }
}
