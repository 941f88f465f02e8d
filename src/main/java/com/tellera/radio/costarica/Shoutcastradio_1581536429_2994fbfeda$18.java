/*
 * Closes dialog 3 and shows a long toast, with the activity as context, saying track info could
 * not be fetched.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536429_2994fbfeda$18
  implements Runnable
{
  final Shoutcastradio_1581536429_2994fbfeda this$0;

  Shoutcastradio_1581536429_2994fbfeda$18(Shoutcastradio_1581536429_2994fbfeda activity)
  {
    this.this$0 = activity;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
