/*
 * Removes dialog 3 from the outer object and shows a long toast with the unable_to_get_track_info
 * message, using the outer object as the toast's Context.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536429_1eca3bc314$18 implements Runnable {

    final Shoutcastradio_1581536429_1eca3bc314 outer;

    Shoutcastradio_1581536429_1eca3bc314$18(Shoutcastradio_1581536429_1eca3bc314 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {

        this.outer.removeDialog(3);

        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

    }
}
