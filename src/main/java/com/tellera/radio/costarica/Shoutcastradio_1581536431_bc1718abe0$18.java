/*
 * Closes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536431_bc1718abe0$18 implements Runnable {
   final Shoutcastradio_1581536431_bc1718abe0 this$0;

   Shoutcastradio_1581536431_bc1718abe0$18(Shoutcastradio_1581536431_bc1718abe0 this$0) {
      this.this$0 = this$0;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      // 1 is the value of Toast.LENGTH_LONG.
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
   }
}
