/*
 * Runnable that closes the activity's dialog 3 and shows a toast saying track info could not be
 * got.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {

    final ShoutcastradioActivity this$0;

    TrackInfoFailedRunnable(ShoutcastradioActivity activity) {
        this$0 = activity;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
