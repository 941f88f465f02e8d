/*
 * As a Runnable, fills the owner's track fields for the captured item with empty artist, song,
 * album and comment, then marks the info loaded and shows dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536431_57d8ce6de5$17 implements
		Runnable {

	final Shoutcastradio_1581536431_57d8ce6de5 this$0;
	final AudioItem val$item;

	Shoutcastradio_1581536431_57d8ce6de5$17(
			Shoutcastradio_1581536431_57d8ce6de5 paramShoutcastradio_1581536431_57d8ce6de5,
			AudioItem paramAudioItem) {
		this$0 = paramShoutcastradio_1581536431_57d8ce6de5;
		val$item = paramAudioItem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.clearTrackInfoRequest();
		// refreshTrackInfo is called before the fields are replaced and before trackInfoLoaded is
		// set.
		this$0.refreshTrackInfo();
		this$0.trackItemTitle = val$item.title;
		this$0.trackArtist = "";
		this$0.trackSong = "";
		this$0.trackAlbum = "";
		this$0.trackComment = "";
		this$0.trackItemInfo = val$item.description;
		this$0.applyTrackInfo();
		this$0.trackInfoLoaded = true;
		this$0.showDialog(2);
	}
}
