/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string on the owning
 * activity.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
	private final
		Shoutcastradio_1581536426_dc4b35f0f3 owner;

	ToastErrorRunnable(final Shoutcastradio_1581536426_dc4b35f0f3 activity) {
		owner = activity;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
