/*
 * Removes dialog 3 on the outer object and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    TrackInfoErrorRunnable(Shoutcastradio_1581536426_1405fa00b9 outer) {
        this.outer = outer;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    final Shoutcastradio_1581536426_1405fa00b9 outer;
}
