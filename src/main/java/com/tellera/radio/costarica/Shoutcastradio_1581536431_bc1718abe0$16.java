/*
 * When track info arrives for one AudioItem, closes dialog 3, resets and then refills the outer
 * object's info fields from the item and the track, refreshes the display, marks the info ready,
 * updates the playback state and shows dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536431_bc1718abe0$16 implements TrackInfoListener {
   final Shoutcastradio_1581536431_bc1718abe0 this$0;
   final AudioItem item;


   Shoutcastradio_1581536431_bc1718abe0$16(Shoutcastradio_1581536431_bc1718abe0 this$0, AudioItem item) {
      this.this$0 = this$0;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo track) {
      this.this$0.removeDialog(3);
      Shoutcastradio_1581536431_bc1718abe0.resetTrackInfo(this.this$0);
      this.this$0.infoItemTitle = this.item.title;
      // A null track gives empty title, artist and album, while the item's own title and
      // description are still shown.
      if(track != null) {
         this.this$0.infoTrackTitle = track.title;
         this.this$0.infoArtist = track.artist;
         this.this$0.infoAlbum = track.album;
      } else {
         this.this$0.infoTrackTitle = "";
         this.this$0.infoArtist = "";
         this.this$0.infoAlbum = "";
      }

      this.this$0.infoComment = "";
      this.this$0.infoDescription = this.item.description;
      Shoutcastradio_1581536431_bc1718abe0.refreshDisplay(this.this$0);
      // infoReady is set only after the fields are filled and the display is refreshed, just
      // before dialog 2 opens.
      this.this$0.infoReady = true;
      Shoutcastradio_1581536431_bc1718abe0.updatePlaybackState(this.this$0);
      this.this$0.showDialog(2);
   }
}
