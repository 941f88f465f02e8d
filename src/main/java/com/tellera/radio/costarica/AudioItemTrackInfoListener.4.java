/*
 * Receives track info for an audio item and rebuilds the activity's track display from it. It
 * closes dialog id 3, removes the marker layer, copies the item and track fields, reshows the
 * layer and opens dialog id 2.
 */
package com.tellera.radio.costarica;

final class AudioItemTrackInfoListener implements TrackInfoListener {
	final Shoutcastradio_1581536432_cdad0898b6 activity;
	final AudioItem item;

	AudioItemTrackInfoListener(Shoutcastradio_1581536432_cdad0898b6 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo trackinfo){
		 this.activity.removeDialog(3);
		 this.activity.removeMarkerLayer();
		 this.activity.itemTitle = this.item.title;
		 // A null trackinfo still opens the dialog. Its title, artist and album are set to empty
		 // strings, so no values from an earlier track remain.
		 if( trackinfo != null ){
			 this.activity.trackTitle = trackinfo.title;
			 this.activity.trackArtist = trackinfo.artist;
			 this.activity.trackAlbum = trackinfo.album;
		 }
		 else{
			 this.activity.trackTitle = "";
			 this.activity.trackArtist = "";
			 this.activity.trackAlbum = "";
		 }
		 this.activity.trackNotes = "";
		 this.activity.itemDescription = this.item.description;
		 this.activity.showMarkerLayer();
		this.activity.showingTrackInfo = true;
		 this.activity.setTemporaryPOIItem();
		 this.activity.showDialog(2);
		 
	}
}
