/*
 * Listener tied to one activity and one audio item: it keeps an error message only for codes -3
 * and -1, ignoring any other code, and passes track info with the item to the activity's static
 * handler.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536429_2994fbfeda$15
  implements Downloader.TrackListener
{
  final Shoutcastradio_1581536429_2994fbfeda this$0;
  final AudioItem val$item;

  Shoutcastradio_1581536429_2994fbfeda$15(Shoutcastradio_1581536429_2994fbfeda activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public final void onError(String message, int code)
  {
    if ((code == -3) || (code == -1))
      this.this$0.errorMessage = message;
  }

  @Override
  public final void onTrackInfo(TrackInfo2 info)
  {
    Shoutcastradio_1581536429_2994fbfeda.onTrackInfoReceived(this.this$0, this.val$item, info);
  }
}
