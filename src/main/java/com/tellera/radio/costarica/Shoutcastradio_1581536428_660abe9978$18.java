/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536428_660abe9978$18 implements Runnable {
	final Shoutcastradio_1581536428_660abe9978 activity;

	Shoutcastradio_1581536428_660abe9978$18(Shoutcastradio_1581536428_660abe9978 shoutcastradio_1581536428_660abe9978) {
		this.activity = shoutcastradio_1581536428_660abe9978;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
