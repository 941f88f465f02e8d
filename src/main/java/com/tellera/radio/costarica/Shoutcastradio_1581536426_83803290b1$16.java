/*
 * Replaces the activity's track-info fields using the metadata result and the captured track. It
 * then refreshes the display, marks the info ready, updates playback state and swaps dialog 3 for
 * dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536426_83803290b1$16 implements TrackInfoListener {

	final Shoutcastradio_1581536426_83803290b1 this$0;
	final AudioItem val$currentTrack;
	
	Shoutcastradio_1581536426_83803290b1$16 (Shoutcastradio_1581536426_83803290b1 activity, AudioItem audioItem) {
		this$0 = activity;
		val$currentTrack = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		this$0.removeDialog(3);
		Shoutcastradio_1581536426_83803290b1.resetTrackInfo(this$0);
		this$0.trackInfoItemTitle = val$currentTrack.title;
		// A null result sets artist, title and album to empty strings rather than null. The item
		// title and description still come from the captured track.
		if(trackinfo != null) {
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoTitle = trackinfo.title;
			this$0.trackInfoAlbum = trackinfo.album;
		}
		else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoTitle = "";
			this$0.trackInfoAlbum = "";
		}
		this$0.trackInfoComment = "";
		this$0.trackInfoItemDescription = val$currentTrack.description;
		Shoutcastradio_1581536426_83803290b1.refreshDisplay(this$0);
		this$0.trackInfoReady = true;
		Shoutcastradio_1581536426_83803290b1.updatePlaybackState(this$0);
		this$0.showDialog(2);
	}
}
