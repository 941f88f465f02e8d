/*
 * When track info arrives for an audio item, removes dialog 3, resets and refills the activity's
 * track fields from the item and the info, then refreshes the display, marks info available,
 * updates playback state and shows dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_Activity$16 implements TrackInfoListener {
	final Shoutcastradio_Activity outer;
	final AudioItem audioItem;
	
	Shoutcastradio_Activity$16(Shoutcastradio_Activity outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}	

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Shoutcastradio_Activity.resetTrackInfo(outer);
		outer.trackTitle = audioItem.title;
		
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackGenre = trackInfo.genre;
		}
		else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		
		outer.trackComment = "";
		outer.trackUrl = audioItem.url;
		Shoutcastradio_Activity.refreshDisplay(outer);
		outer.trackInfoAvailable = true;
		Shoutcastradio_Activity.updatePlaybackState(outer);
		outer.showDialog(2);
	}
}
