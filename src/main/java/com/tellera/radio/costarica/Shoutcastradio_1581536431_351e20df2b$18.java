/*
 * Runnable that dismisses dialog 3 and shows a long toast with the unable_to_get_track_info string
 * resource.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536431_351e20df2b$18 implements Runnable {

    final Shoutcastradio_1581536431_351e20df2b this$0;

    Shoutcastradio_1581536431_351e20df2b$18(Shoutcastradio_1581536431_351e20df2b radioservice) {
        this.this$0 = radioservice;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
