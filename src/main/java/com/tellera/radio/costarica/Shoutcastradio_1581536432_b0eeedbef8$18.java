/*
 * Dismisses dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536432_b0eeedbef8$18 implements Runnable {
	final /* synthetic */ Shoutcastradio_1581536432_b0eeedbef8 this$0;

	Shoutcastradio_1581536432_b0eeedbef8$18(
			Shoutcastradio_1581536432_b0eeedbef8 paramMainActivity1) {
		this.this$0 = paramMainActivity1;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		int duration = 1;

		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, duration).show();
	}
}
