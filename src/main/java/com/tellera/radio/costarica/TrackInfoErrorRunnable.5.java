/*
 * Closes dialog id 3 on the activity and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Shoutcastradio_1581536432_cdad0898b6 activity;

	TrackInfoErrorRunnable(Shoutcastradio_1581536432_cdad0898b6 activity){
		this.activity = activity;
	}

	@Override
	public final void run(){
		this.activity.removeDialog(3);
		 Toast.makeText(
				 this.activity,
				 R.string.unable_to_get_track_info,
				 Toast.LENGTH_LONG)
			 	.show();
	}
}
