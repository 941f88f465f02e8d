/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string instead of
 * track details.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536430_8918e44a0e$18
        implements Runnable {

    final Shoutcastradio_1581536430_8918e44a0e this$0;

    Shoutcastradio_1581536430_8918e44a0e$18(Shoutcastradio_1581536430_8918e44a0e shoutcastradio_1581536430_8918e44a0e) {
        this$0 = shoutcastradio_1581536430_8918e44a0e;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
