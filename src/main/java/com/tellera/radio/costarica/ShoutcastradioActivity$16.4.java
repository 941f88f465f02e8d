/*
 * Takes the track info for one audio item, closes dialog 3, fills the owner's track fields from
 * the item and the info, refreshes the display and opens dialog 2. trackDialogRequested is set
 * before updatePlaybackState runs and before the dialog is shown.
 */
package com.tellera.radio.costarica;

final class ShoutcastradioActivity$16 implements TrackInfoListener {
	
	final ShoutcastradioActivity owner;
	final AudioItem item;

	ShoutcastradioActivity$16(final ShoutcastradioActivity outer, final AudioItem audioItem) {
		owner = outer;
		item = audioItem;
	}
		
	@Override
    public final void onTrackInfo(TrackInfo info) {
        // Dismiss dialog 3
        owner.removeDialog(3);
        ShoutcastradioActivity.resetTrackInfo(owner);
        // Store the item's title
        owner.trackTitle = item.title;      
        // A null info still opens the dialog, with artist, album and year set to empty strings
        // rather than null.
        if (info != null) {
            // Details from the track info
        	owner.trackArtist = info.artist;					        	       	
        	owner.trackAlbum = info.album;					           	
        	owner.trackYear = info.year;
        } else {
        	owner.trackArtist = "";
        	owner.trackAlbum = "";
        	owner.trackYear = "";
        }      
        owner.trackComment = "";
        owner.trackDescription = item.description;
        ShoutcastradioActivity.refreshDisplay(owner);
        // Show the dialog
        owner.trackDialogRequested=true;
        ShoutcastradioActivity.updatePlaybackState(owner);
        owner.showDialog(2);
    }
}
