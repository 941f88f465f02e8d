/*
 * Listens for one AudioItem's track result from Downloader and hands it to handleTrackResult on
 * the outer Shoutcastradio_1581536428_bfc5febb4a.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536428_bfc5febb4a$15 implements Downloader.TrackListener {
   final Shoutcastradio_1581536428_bfc5febb4a this$0;
   final AudioItem val$item;

   Shoutcastradio_1581536428_bfc5febb4a$15(Shoutcastradio_1581536428_bfc5febb4a outer, AudioItem item) {
      this.this$0 = outer;
      this.val$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo2 trackInfo) {
      Shoutcastradio_1581536428_bfc5febb4a.handleTrackResult(this.this$0, this.val$item, trackInfo);
   }

   @Override
   public final void onError(String message, int code) {
      // Only codes -3 and -1 store the message in errorMessage; any other code leaves it
      // unchanged.
      if(code == -3 || code == -1) {
         this.this$0.errorMessage = message;
      }

   }
}
