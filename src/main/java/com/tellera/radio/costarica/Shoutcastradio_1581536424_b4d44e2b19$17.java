package com.tellera.radio.costarica;

/**
 * Shows the info dialog using only the item's name and detail, with every track field blank.
 */
final class Shoutcastradio_1581536424_b4d44e2b19$17 implements Runnable {

         // keep references to the objects that create this obj
        final Shoutcastradio_1581536424_b4d44e2b19 this$0;                                            
        final AudioItem val$item;                                               
                                                                                            
         Shoutcastradio_1581536424_b4d44e2b19$17                              
        (final Shoutcastradio_1581536424_b4d44e2b19 mainactivity, final AudioItem item)           {                                       
            this$0 = mainactivity;                                              
            val$item = item;                                                   
        }
   
		@Override
        public final void run()
        {
            // Dialog 3 goes first, and updatePlaybackState runs before the fields are filled. This is the
            // reverse of the TrackInfoListener path, where it follows infoDialogShown.
            this$0.removeDialog(3);
            Shoutcastradio_1581536424_b4d44e2b19.resetTrackInfo(this$0);
            Shoutcastradio_1581536424_b4d44e2b19.updatePlaybackState(this$0);
            this$0.infoItemName = val$item.title;
            this$0.infoTitle = "";
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoComment = "";
            this$0.infoItemDetail = val$item.description;
            Shoutcastradio_1581536424_b4d44e2b19.refreshDisplay(this$0);
            this$0.infoDialogShown = true;
            this$0.showDialog(2);
        }
    	
}
