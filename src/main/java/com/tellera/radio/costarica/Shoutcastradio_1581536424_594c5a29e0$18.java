/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536424_594c5a29e0$18 implements Runnable {
    final Shoutcastradio_1581536424_594c5a29e0 activity;

    Shoutcastradio_1581536424_594c5a29e0$18(Shoutcastradio_1581536424_594c5a29e0 mainactivity) {
        this.activity = mainactivity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
