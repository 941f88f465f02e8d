/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast on the
 * Shoutcastradio_1581536431_57d8ce6de5 instance.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class Shoutcastradio_1581536431_57d8ce6de5$18 implements
		Runnable {
	
	final Shoutcastradio_1581536431_57d8ce6de5 this$0;

	Shoutcastradio_1581536431_57d8ce6de5$18(
			Shoutcastradio_1581536431_57d8ce6de5 paramShoutcastradio_1581536431_57d8ce6de5) {
		this$0 = paramShoutcastradio_1581536431_57d8ce6de5;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1)
				.show();
	}
}
