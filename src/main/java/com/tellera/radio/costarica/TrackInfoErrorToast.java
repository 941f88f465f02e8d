package com.tellera.radio.costarica;

import android.widget.Toast;

/**
 * A {@link Runnable} that removes the waiting dialog and tells the user that track
 * information could not be obtained.
 */
final class TrackInfoErrorToast implements Runnable
{
	final Shoutcastradio_1581536429_cd835fd358 activity;

	TrackInfoErrorToast(Shoutcastradio_1581536429_cd835fd358 activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// Unlike the other callbacks, this does not stop the request or show dialog 2.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
