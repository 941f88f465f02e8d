/*
 * Shows dialog 2 with only the item's title and description, after closing dialog 3 and blanking
 * the track title, artist, album and comment.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536431_bc1718abe0$17 implements Runnable {
   final Shoutcastradio_1581536431_bc1718abe0 this$0;
   final AudioItem item;


   Shoutcastradio_1581536431_bc1718abe0$17(Shoutcastradio_1581536431_bc1718abe0 this$0, AudioItem item) {
      this.this$0 = this$0;
      this.item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Shoutcastradio_1581536431_bc1718abe0.resetTrackInfo(this.this$0);
      // Unlike the track-info listener, this updates the playback state before the info fields are
      // filled and before infoReady is set.
      Shoutcastradio_1581536431_bc1718abe0.updatePlaybackState(this.this$0);
      this.this$0.infoItemTitle = this.item.title;
      this.this$0.infoTrackTitle = "";
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoComment = "";
      this.this$0.infoDescription = this.item.description;
      Shoutcastradio_1581536431_bc1718abe0.refreshDisplay(this.this$0);
      this.this$0.infoReady = true;
      this.this$0.showDialog(2);
   }
}
