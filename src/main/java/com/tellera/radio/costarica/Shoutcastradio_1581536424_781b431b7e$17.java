package com.tellera.radio.costarica;

/**
 * Fills the info dialog from the item alone, with title, artist, album and comment all blank.
 */
final class Shoutcastradio_1581536424_781b431b7e$17 implements Runnable {

         // keep references to the objects that create this obj
        final Shoutcastradio_1581536424_781b431b7e this$0;                                            
        final AudioItem val$item;                                               
                                                                                            
         Shoutcastradio_1581536424_781b431b7e$17                              
        (final Shoutcastradio_1581536424_781b431b7e mainactivity, final AudioItem item)           {                                       
            this$0 = mainactivity;                                              
            val$item = item;                                                   
        }
   
		@Override
        public final void run()
        {
            // Dialog 3 goes first, and updatePlaybackState runs here before the fields are set. The
            // TrackInfoListener path runs updatePlaybackState only after infoDialogShown is true.
            this$0.removeDialog(3);
            Shoutcastradio_1581536424_781b431b7e.resetTrackInfo(this$0);
            Shoutcastradio_1581536424_781b431b7e.updatePlaybackState(this$0);
            this$0.infoItemName = val$item.title;
            this$0.infoTitle = "";
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoComment = "";
            this$0.infoItemDetail = val$item.description;
            Shoutcastradio_1581536424_781b431b7e.refreshDisplay(this$0);
            this$0.infoDialogShown = true;
            this$0.showDialog(2);
        }
    	
}
