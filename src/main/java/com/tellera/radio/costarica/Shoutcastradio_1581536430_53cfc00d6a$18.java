/*
 * Closes dialog 3 and shows the unable_to_get_track_info string in a toast.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536430_53cfc00d6a$18 implements Runnable {
    final Shoutcastradio_1581536430_53cfc00d6a this$0;

    Shoutcastradio_1581536430_53cfc00d6a$18(Shoutcastradio_1581536430_53cfc00d6a shoutcastradio_1581536430_53cfc00d6a) {
        this.this$0 = shoutcastradio_1581536430_53cfc00d6a;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
