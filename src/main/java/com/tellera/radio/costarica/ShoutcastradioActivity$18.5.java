/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class ShoutcastradioActivity$18
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    ShoutcastradioActivity$18(ShoutcastradioActivity activity)
    {
        super();
        this.activity = activity;
    }

    final ShoutcastradioActivity activity;
}
