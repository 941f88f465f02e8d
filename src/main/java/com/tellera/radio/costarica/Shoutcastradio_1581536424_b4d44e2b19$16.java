/*
 * When track info for an item arrives, closes dialog 3 and clears the activity's info fields
 * through resetTrackInfo. It then refills them from the item and the TrackInfo, refreshes the
 * display, marks infoDialogShown, updates playback state and opens dialog 2.
 */
package com.tellera.radio.costarica;

	    final class Shoutcastradio_1581536424_b4d44e2b19$16
	    implements TrackInfoListener {

	        // keep references to the objects that create this obj
	        final Shoutcastradio_1581536424_b4d44e2b19 this$0;                                            
	        final AudioItem val$item;                                               
	                                                                                            
	         Shoutcastradio_1581536424_b4d44e2b19$16                              
	        (final Shoutcastradio_1581536424_b4d44e2b19 mainactivity, final AudioItem item)          {                                       
	            this$0 = mainactivity;                                              
	            val$item = item;                                                   
	        }

		 @Override
		        public final void onTrackInfo(TrackInfo trackinfo)
		        {
		            this$0.removeDialog(3);
		            Shoutcastradio_1581536424_b4d44e2b19.resetTrackInfo(this$0);
		            this$0.infoItemName = val$item.title;
		            // A null trackinfo still opens the dialog, with title, artist and album empty
		            // and only the item's title and description filled in.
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
		            // infoComment is always set to empty here; no TrackInfo field feeds it.
		            this$0.infoComment = "";
		            // The detail text comes from the AudioItem, not from the received track info.
		            this$0.infoItemDetail = val$item.description;
		            Shoutcastradio_1581536424_b4d44e2b19.refreshDisplay(this$0);
		            // Set before updatePlaybackState and showDialog. The Runnable variant calls
		            // updatePlaybackState before filling any field, so the two orders differ.
		            this$0.infoDialogShown = true;
		            Shoutcastradio_1581536424_b4d44e2b19.updatePlaybackState(this$0);
		            this$0.showDialog(2);
		        }	
	}
