/*
 * Passes track info for one AudioItem to the outer class's onTrackInfoReceived, and keeps the
 * error message on the outer object only for error codes -3 and -1.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536431_bc1718abe0$15 implements Downloader.TrackListener {
   final Shoutcastradio_1581536431_bc1718abe0 this$0;
   final AudioItem item;


   Shoutcastradio_1581536431_bc1718abe0$15(Shoutcastradio_1581536431_bc1718abe0 this$0, AudioItem item) {
      this.this$0 = this$0;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo2 track) {
      Shoutcastradio_1581536431_bc1718abe0.onTrackInfoReceived(this.this$0, this.item, track);
   }

   @Override
   public final void onError(String message, int errorCode) {
      // Other error codes leave the stored errorMessage unchanged.
      if(errorCode == -3 || errorCode == -1) {
         this.this$0.errorMessage = message;
      }

   }
}
