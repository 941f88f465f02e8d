/*
 * Fills the activity with a station's title and URL but empty track fields, then refreshes the
 * display, marks the info loaded and shows dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536432_b0eeedbef8$17 implements Runnable {
	final /* synthetic */ Shoutcastradio_1581536432_b0eeedbef8 this$0;
	final /* synthetic */ AudioItem val$item;

	Shoutcastradio_1581536432_b0eeedbef8$17(
			Shoutcastradio_1581536432_b0eeedbef8 paramMainActivity,
			AudioItem paramAudioItem) {
		this.this$0 = paramMainActivity;
		this.val$item = paramAudioItem;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Shoutcastradio_1581536432_b0eeedbef8.resetTrackInfo(this.this$0);
		// Unlike the listener path, playback state is updated here before the fields are set and
		// before refreshDisplay runs.
		Shoutcastradio_1581536432_b0eeedbef8.updatePlaybackState(this.this$0);
		this.this$0.stationName = this.val$item.title;
		this.this$0.trackArtist = "";
		this.this$0.trackTitle = "";
		this.this$0.trackAlbum = "";
		this.this$0.trackDetails = "";
		this.this$0.stationUrl = this.val$item.url;
		Shoutcastradio_1581536432_b0eeedbef8.refreshDisplay(this.this$0);
		this.this$0.trackInfoLoaded = true;
		this.this$0.showDialog(2);
	}
}
