/*
 * Fills the activity's track fields for an audio item that has no metadata: title and URL come
 * from the item, and artist, album, genre and comment are empty. It removes dialog 3, refreshes
 * the display and shows dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_Activity$17 implements Runnable {
	final Shoutcastradio_Activity outer;
	final AudioItem audioItem;
	
	Shoutcastradio_Activity$17(Shoutcastradio_Activity outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Shoutcastradio_Activity.resetTrackInfo(outer);
		Shoutcastradio_Activity.updatePlaybackState(outer);
		outer.trackTitle = audioItem.title;
		
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackUrl = audioItem.url;
		Shoutcastradio_Activity.refreshDisplay(outer);
		outer.trackInfoAvailable = true;
		outer.showDialog(2);
	}
}
