/*
 * Runs as a JUnit test but serves as a start command. It resolves the station class named by the
 * station system property within this package and launches it as StationScreenTest.launch does. It
 * prints the title and each playlist row, then draws the window's decor view into a bitmap and
 * writes it as a PNG to the path in the picture property.
 */
package com.tellera.radio.costarica;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (start.sh), not a test: starts the station screen named by -Dstation as the
 * launcher starts it, prints its playlist header and rows, and writes a PNG of it to -Dpicture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StationLauncher
{
    @Test
    public void start() throws Exception
    {
        // Without the station property the name ends in "null" and Class.forName throws
        // ClassNotFoundException.
        Class<?> station = Class.forName(StationLauncher.class.getPackage().getName() + "." + System.getProperty("station"));
        StationActivity activity = StationScreenTest.launch(station.asSubclass(StationActivity.class));
        System.out.println(activity.getTitle() + " (" + station.getSimpleName() + ")");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.playlist);
        // row can only reach positions that launch laid out within its 800 by 1200 area.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++)
        {
            View row = StationScreenTest.row(activity, position);
            TextView text2 = (TextView) row.findViewById(android.R.id.text2);
            // Row 0 is printed flush and the others are indented by two spaces; a row without
            // text2 prints only its first line.
            System.out.println((position == 0 ? "" : "  ") + ((TextView) row.findViewById(android.R.id.text1)).getText()
                               + (text2 != null ? " | " + text2.getText() : ""));
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode lets the draw
        // call fill it with real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("picture")))
        {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + System.getProperty("picture"));
    }
}
