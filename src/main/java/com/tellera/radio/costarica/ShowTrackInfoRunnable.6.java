/*
 * Shows an audio item in the activity's track dialog without track details. It closes dialog id 3,
 * replaces the marker layer and blanks title, artist, album and notes. It then copies the item's
 * title and description and opens dialog id 2.
 */
package com.tellera.radio.costarica;

final class ShowTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1581536432_cdad0898b6 activity;
	final AudioItem item;

	ShowTrackInfoRunnable(Shoutcastradio_1581536432_cdad0898b6 activity,
		AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run(){
		this.activity.removeDialog(3);
		 this.activity.removeMarkerLayer();
		 this.activity.setTemporaryPOIItem();
		this.activity.itemTitle = this.item.title;
		this.activity.trackTitle = "";
		this.activity.trackArtist = "";
		this.activity.trackAlbum = "";
		 this.activity.trackNotes = "";
		 this.activity.itemDescription = this.item.description;
		 this.activity.showMarkerLayer();
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
