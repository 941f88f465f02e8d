/*
 * Receives Downloader track callbacks for one AudioItem on behalf of the activity it was created
 * with. Track info is passed, together with that item, to the activity's static
 * onTrackInfoReceived. An error message is stored in the activity's trackInfoMessage only for
 * codes -3 and -1.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536424_781b431b7e$15 implements Downloader.TrackListener {
	
	 // keep references to the objects that create this obj
	        final Shoutcastradio_1581536424_781b431b7e this$0;                                         
	        final AudioItem val$item;                                              
	                                                                                            
	         Shoutcastradio_1581536424_781b431b7e$15
	        (final Shoutcastradio_1581536424_781b431b7e mainactivity, final AudioItem item)          {                                       
	            this$0 = mainactivity;                                            
	            val$item = item;                                                  
	        }
    
	        @Override
	        public final void onTrackInfo(TrackInfo2 trackinfo)
	        {
	            Shoutcastradio_1581536424_781b431b7e.onTrackInfoReceived(this$0, val$item, trackinfo);
	        }

	        @Override
	        public final void onError(String string, int i)
	        {
	            // Any other error code is dropped, and trackInfoMessage keeps its earlier value.
	            if(i == -3 || i == -1)
	                this$0.trackInfoMessage = string;
	        }
	    	
}
