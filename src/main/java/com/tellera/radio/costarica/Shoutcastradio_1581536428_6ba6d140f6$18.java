/*
 * Removes dialog 3 from the outer activity and shows a toast saying track info could not be
 * obtained.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

/**
 * Dismiss the progress dialog and display a Toast.
 */
final class Shoutcastradio_1581536428_6ba6d140f6$18 implements Runnable {
    final Shoutcastradio_1581536428_6ba6d140f6 outer;


    Shoutcastradio_1581536428_6ba6d140f6$18(final Shoutcastradio_1581536428_6ba6d140f6 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // The duration argument 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
