/*
 * Applies track info for one AudioItem to the outer screen. It closes dialog 3, clears the track
 * fields, then sets the item's title and URL along with artist, album and genre. It then redraws,
 * marks info as loaded, updates playback state and shows dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536428_bfc5febb4a$16 implements TrackInfoListener {
   final Shoutcastradio_1581536428_bfc5febb4a this$0;
   final AudioItem val$item;

   Shoutcastradio_1581536428_bfc5febb4a$16(Shoutcastradio_1581536428_bfc5febb4a outer, AudioItem item) {
      this.this$0 = outer;
      this.val$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.this$0.removeDialog(3);
      Shoutcastradio_1581536428_bfc5febb4a.resetTrackFields(this.this$0);
      this.this$0.itemTitle = this.val$item.title;
      // A null result still counts as loaded; artist, album and genre become empty strings.
      if(info != null) {
         this.this$0.artist = info.artist;
         this.this$0.album = info.album;
         this.this$0.genre = info.genre;
      } else {
         this.this$0.artist = "";
         this.this$0.album = "";
         this.this$0.genre = "";
      }

      this.this$0.extraInfo = "";
      this.this$0.itemUrl = this.val$item.url;
      Shoutcastradio_1581536428_bfc5febb4a.refreshDisplay(this.this$0);
      this.this$0.infoLoaded = true;
      Shoutcastradio_1581536428_bfc5febb4a.updatePlaybackState(this.this$0);
      this.this$0.showDialog(2);
   }
}
