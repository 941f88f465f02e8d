package com.tellera.radio.costarica;

import android.widget.Toast;

/**
 * Tells the user that the track information could not be obtained.
 */
final class TrackInfoErrorRunnable implements Runnable {

    private final AudioActivity activity;

    /**
     * Constructs the handler's runnable object.
     *
     * @param activity the activity that shows the message.
     */
    TrackInfoErrorRunnable(AudioActivity activity) {
        this.activity = activity;
    }

    /**
     * Closes the waiting dialog and shows the error message.
     */
    @Override
    public final void run() {
        // Removed here as on success, so the dialog does not stay open when no track information
        // arrives.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
