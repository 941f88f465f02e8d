/*
 * Removes dialog 3 and shows a toast saying the track info could not be obtained.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536426_83803290b1$18 implements Runnable {

	final Shoutcastradio_1581536426_83803290b1 this$0;
	
	Shoutcastradio_1581536426_83803290b1$18 (Shoutcastradio_1581536426_83803290b1 activity) {
		this$0 = activity;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		// The duration 1 equals Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
