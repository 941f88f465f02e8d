/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Shoutcastradio_1581536427_68d062b793 activity;

    TrackInfoErrorTask(Shoutcastradio_1581536427_68d062b793 activity) {
      this.activity = activity;
    }

    public final void run() {
      activity.removeDialog(3);
      Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
  }
