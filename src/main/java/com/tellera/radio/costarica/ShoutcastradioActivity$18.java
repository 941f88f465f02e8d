/*
 * Closes dialog 3 and shows a toast saying that track info could not be fetched.
 */
package com.tellera.radio.costarica;

import android.widget.Toast;

final class ShoutcastradioActivity$18
    implements Runnable
{

    final ShoutcastradioActivity SHRadio;

    @Override
    public final void run()
    {
        SHRadio.removeDialog(3);
        // The value 1 is Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(SHRadio, R.string.unable_to_get_track_info, 1);
        toast.show();
    }

    ShoutcastradioActivity$18(ShoutcastradioActivity shoutcastradioActivity)
    {
        SHRadio = shoutcastradioActivity;
    }

}
