/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536425_8d56e6fc67$18 implements Runnable {
    final Shoutcastradio_1581536425_8d56e6fc67 activity;

    Shoutcastradio_1581536425_8d56e6fc67$18(final Shoutcastradio_1581536425_8d56e6fc67 _activity) {
        activity = _activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
