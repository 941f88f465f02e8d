/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    private final Shoutcastradio_PlayerActivity owner;

    TrackInfoErrorRunnable(Shoutcastradio_PlayerActivity parent) {
        owner = parent;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
