/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the outer object as the context.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536431_2b2498455f$18
        implements Runnable {

    final Shoutcastradio_1581536431_2b2498455f outer;

    Shoutcastradio_1581536431_2b2498455f$18(final Shoutcastradio_1581536431_2b2498455f outer) {
    this.outer = outer;
}

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
