/*
 * Removes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying that track info
 * could not be fetched.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
	private final ShoutcastradioClient activity;

	TrackInfoFailedRunnable(ShoutcastradioClient activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
	}
}
