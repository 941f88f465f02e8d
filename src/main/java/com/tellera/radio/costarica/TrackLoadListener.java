package com.tellera.radio.costarica;

/**
 * A {@link Downloader.TrackListener} that passes track info for an {@link AudioItem}
 * to {@link Shoutcastradio_1581536429_cd835fd358} and keeps the track title reported with
 * certain status codes.
 */
final class TrackLoadListener implements Downloader.TrackListener
{
	final Shoutcastradio_1581536429_cd835fd358 activity;

	final AudioItem audioItem;

	TrackLoadListener(Shoutcastradio_1581536429_cd835fd358 activity, AudioItem audioItem)
	{
		super();

		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 trackInfo)
	{
		activity.showTrackInfo(audioItem, trackInfo);
	}

	@Override
	public final void onError(String trackTitle, int audioItemStatus)
	{
		switch (audioItemStatus)
		{
			// Only status codes -3 and -1 update the title; any other code is ignored.
			case -3:
			case -1:
			{
				activity.currentTrackTitle = trackTitle;

				break;
			}
		}
	}
}
