package com.tellera.radio.costarica;

	    /**
	     * Fills and shows the info dialog once track info arrives. A null result still opens the
	     * dialog, with empty title, artist and album.
	     */
	    final class Shoutcastradio_1581536424_781b431b7e$16
	    implements TrackInfoListener {

	        // keep references to the objects that create this obj
	        final Shoutcastradio_1581536424_781b431b7e this$0;                                            
	        final AudioItem val$item;                                               
	                                                                                            
	         Shoutcastradio_1581536424_781b431b7e$16                              
	        (final Shoutcastradio_1581536424_781b431b7e mainactivity, final AudioItem item)          {                                       
	            this$0 = mainactivity;                                              
	            val$item = item;                                                   
	        }

		 @Override
		        public final void onTrackInfo(TrackInfo trackinfo)
		        {
		            // Dialog 3 is removed first so it is not left open behind dialog 2.
		            this$0.removeDialog(3);
		            Shoutcastradio_1581536424_781b431b7e.resetTrackInfo(this$0);
		            this$0.infoItemName = val$item.title;
		            if(trackinfo != null)
		            {
		                this$0.infoTitle = trackinfo.title;
		                this$0.infoArtist = trackinfo.artist;
		                this$0.infoAlbum = trackinfo.album;
		            } else
		            {
		                this$0.infoTitle = "";
		                this$0.infoArtist = "";
		                this$0.infoAlbum = "";
		            }
		            // The comment is always cleared, whatever the result, so no text from an
		            // earlier item carries over.
		            this$0.infoComment = "";
		            this$0.infoItemDetail = val$item.description;
		            Shoutcastradio_1581536424_781b431b7e.refreshDisplay(this$0);
		            // The flag is set before updatePlaybackState and showDialog run. In the Runnable
		            // variant updatePlaybackState runs before any field is set, so keep the two orders in
		            // mind when changing either.
		            this$0.infoDialogShown = true;
		            Shoutcastradio_1581536424_781b431b7e.updatePlaybackState(this$0);
		            this$0.showDialog(2);
		        }	
	}
