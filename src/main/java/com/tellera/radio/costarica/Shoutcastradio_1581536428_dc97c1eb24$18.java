/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536428_dc97c1eb24$18 implements Runnable {
    final Shoutcastradio_1581536428_dc97c1eb24 outer;
    Shoutcastradio_1581536428_dc97c1eb24$18(Shoutcastradio_1581536428_dc97c1eb24 outer) {
        this.outer = outer;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
