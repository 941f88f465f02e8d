/*
 * Applies track info for a captured station item to the activity: it removes dialog 3, resets and
 * refills the track fields, refreshes the display, marks the info as loaded, updates playback
 * state, then shows dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536432_b0eeedbef8$16 implements TrackInfoListener {
	final /* synthetic */ Shoutcastradio_1581536432_b0eeedbef8 this$0;
	final /* synthetic */ AudioItem val$item;

	Shoutcastradio_1581536432_b0eeedbef8$16(
			Shoutcastradio_1581536432_b0eeedbef8 paramMainActivity,
			AudioItem paramAudioItem) {
		this.this$0 = paramMainActivity;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		Shoutcastradio_1581536432_b0eeedbef8.resetTrackInfo(this.this$0);
		this.this$0.stationName = this.val$item.title;
		// A null trackInfo still completes the update, with artist, title and album set to empty
		// strings rather than read.
		if (trackInfo != null) {
			this.this$0.trackArtist = trackInfo.artist;
			this.this$0.trackTitle = trackInfo.title;
			this.this$0.trackAlbum = trackInfo.album;
		} else {
			this.this$0.trackArtist = "";
			this.this$0.trackTitle = "";
			this.this$0.trackAlbum = "";
		}
		this.this$0.trackDetails = "";
		this.this$0.stationUrl = this.val$item.url;
		Shoutcastradio_1581536432_b0eeedbef8.refreshDisplay(this.this$0);
		this.this$0.trackInfoLoaded = true;
		Shoutcastradio_1581536432_b0eeedbef8.updatePlaybackState(this.this$0);
		this.this$0.showDialog(2);
	}
}
