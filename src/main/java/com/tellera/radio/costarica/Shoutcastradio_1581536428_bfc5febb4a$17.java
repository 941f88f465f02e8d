/*
 * Fills the outer screen's track fields for one AudioItem with only its title and URL, leaving
 * artist, album, genre and extra info empty. It marks info as loaded and swaps dialog 3 for dialog
 * 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536428_bfc5febb4a$17 implements Runnable {
   final Shoutcastradio_1581536428_bfc5febb4a this$0;
   final AudioItem val$item;

   Shoutcastradio_1581536428_bfc5febb4a$17(Shoutcastradio_1581536428_bfc5febb4a outer, AudioItem item) {
      this.this$0 = outer;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Shoutcastradio_1581536428_bfc5febb4a.resetTrackFields(this.this$0);
      // Playback state is updated here before the fields are filled, whereas $16 updates it after.
      Shoutcastradio_1581536428_bfc5febb4a.updatePlaybackState(this.this$0);
      this.this$0.itemTitle = this.val$item.title;
      this.this$0.artist = "";
      this.this$0.album = "";
      this.this$0.genre = "";
      this.this$0.extraInfo = "";
      this.this$0.itemUrl = this.val$item.url;
      Shoutcastradio_1581536428_bfc5febb4a.refreshDisplay(this.this$0);
      this.this$0.infoLoaded = true;
      this.this$0.showDialog(2);
   }
}
