package com.tellera.radio.costarica;

final class Shoutcastradio_1581536426_83803290b1$17 implements Runnable {

	final Shoutcastradio_1581536426_83803290b1 this$0;
	final AudioItem val$currentTrack;
	
	Shoutcastradio_1581536426_83803290b1$17 (Shoutcastradio_1581536426_83803290b1 activity, AudioItem audioItem) {
		this$0 = activity;
		val$currentTrack = audioItem;
	}

	@Override
	public final void run() {
		// Same field setup as the null-metadata case in $16, except updatePlaybackState is called before
		// the fields are set. Only the item's own title and description are kept.
		this$0.removeDialog(3);
		Shoutcastradio_1581536426_83803290b1.resetTrackInfo(this$0);				
		Shoutcastradio_1581536426_83803290b1.updatePlaybackState(this$0);
		this$0.trackInfoItemTitle = val$currentTrack.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoTitle = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoComment = "";
		this$0.trackInfoItemDescription = val$currentTrack.description;
		Shoutcastradio_1581536426_83803290b1.refreshDisplay(this$0);
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}
}
