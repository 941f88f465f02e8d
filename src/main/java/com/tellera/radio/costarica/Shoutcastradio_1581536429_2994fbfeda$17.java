/*
 * Shows the captured item's title and description with every track field blanked, swapping dialog
 * 3 for dialog 2. Unlike the track info listener, it updates playback state before the fields are
 * written, and sets showTrackInfo only after refreshDisplay.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536429_2994fbfeda$17
  implements Runnable
{
  final Shoutcastradio_1581536429_2994fbfeda this$0;
  final AudioItem val$item;

  Shoutcastradio_1581536429_2994fbfeda$17(Shoutcastradio_1581536429_2994fbfeda activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Shoutcastradio_1581536429_2994fbfeda.resetTrackInfo(this.this$0);
    Shoutcastradio_1581536429_2994fbfeda.updatePlaybackState(this.this$0);
    this.this$0.itemTitle = this.val$item.title;
    this.this$0.trackTitle = "";
    this.this$0.trackArtist = "";
    this.this$0.trackAlbum = "";
    this.this$0.trackDetails = "";
    this.this$0.itemDescription = this.val$item.description;
    Shoutcastradio_1581536429_2994fbfeda.refreshDisplay(this.this$0);
    this.this$0.showTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
