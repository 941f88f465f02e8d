/*
 * Runnable that removes dialog 3 from the owning Shoutcastradio_1581536429_2e0267221f and shows a
 * toast with the unable_to_get_track_info string.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536429_2e0267221f$18
    implements Runnable
{

    final Shoutcastradio_1581536429_2e0267221f this$0;

    Shoutcastradio_1581536429_2e0267221f$18(Shoutcastradio_1581536429_2e0267221f shoutcastradio_1581536429_2e0267221f)
    {
        this$0 = shoutcastradio_1581536429_2e0267221f;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
