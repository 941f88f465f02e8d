/*
 * Opens dialog 2 with only the audio item's own title and description and every other track field
 * empty. Unlike the listener path, it updates the playback state before the fields are filled.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioActivity$17 implements Runnable {
	
	final ShoutcastradioActivity owner;
	final AudioItem item;

	ShoutcastradioActivity$17(final ShoutcastradioActivity outer, final AudioItem audioItem) {
		owner = outer;
		item = audioItem;
	}
		
	@Override
    public final void run() {
        // Dismiss dialog 3
        owner.removeDialog(3);
        ShoutcastradioActivity.resetTrackInfo(owner);      
        ShoutcastradioActivity.updatePlaybackState(owner);  
        // Store the known item details
        owner.trackTitle = item.title;    
        // No track info available
    	owner.trackArtist = "";  
    	owner.trackAlbum = "";  
    	owner.trackYear = "";
    	owner.trackComment = "";	
    	owner.trackDescription = item.description;
        ShoutcastradioActivity.refreshDisplay(owner); 
        // Show the dialog
        owner.trackDialogRequested=true;
        owner.showDialog(2);	        
    }
}
