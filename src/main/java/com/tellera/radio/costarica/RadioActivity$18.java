/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class RadioActivity$18 implements Runnable {
	RadioActivity$18(RadioActivity this$0) {
		outer = this$0;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
		               Toast.LENGTH_LONG).show();
	}

	final RadioActivity outer;
}
