/*
 * Handles a TrackInfoListener result for the captured item. It clears the pending request, fills
 * the owner's track fields from trackInfo, or with empty strings when trackInfo is null, marks the
 * info loaded and swaps dialog 3 for dialog 2.
 */
package com.tellera.radio.costarica;

final class Shoutcastradio_1581536431_57d8ce6de5$16 implements
		TrackInfoListener {
	
	final Shoutcastradio_1581536431_57d8ce6de5 this$0;
	final AudioItem val$item;

	Shoutcastradio_1581536431_57d8ce6de5$16(
			Shoutcastradio_1581536431_57d8ce6de5 paramMiniPlayer,
			AudioItem paramAudioItem) {
		this$0 = paramMiniPlayer;
		val$item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		this$0.clearTrackInfoRequest();
		this$0.trackItemTitle = val$item.title;
		if (trackInfo != null) {
			this$0.trackArtist = trackInfo.artist;
			this$0.trackSong = trackInfo.song;
			this$0.trackAlbum = trackInfo.album;
		} else {
			this$0.trackArtist = "";
			this$0.trackSong = "";
			this$0.trackAlbum = "";
		}
		this$0.trackComment = "";
		this$0.trackItemInfo = val$item.description;
		this$0.applyTrackInfo();
		// trackInfoLoaded is set after applyTrackInfo, so refreshTrackInfo below runs with the
		// flag already true.
		this$0.trackInfoLoaded = true;

		this$0.refreshTrackInfo();
		this$0.showDialog(2);
	}
}
