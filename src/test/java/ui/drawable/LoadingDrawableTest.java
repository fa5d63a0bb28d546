/*
 * Runs the drawable under Robolectric's native graphics. start and stop toggle isRunning, a second
 * of main-Looper time turns it in 30-degree steps, and draw must paint pixels on a bitmap.
 */
package ui.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadingDrawableTest {
    @Test
    public void spinsInThirtyDegreeStepsAndDraws() {
        LoadingDrawable drawable = new LoadingDrawable();
        drawable.start();
        assertTrue(drawable.isRunning());
        // After one second of main-Looper time, rotation must be a nonzero multiple of 30, such as
        // 30 or 360.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(drawable.rotation > 0);
        assertEquals(0, drawable.rotation % 30);
        drawable.stop();
        assertFalse(drawable.isRunning());

        // Counts the non-transparent pixels of a 220 by 220 bitmap; drawing after stop must still
        // paint some.
        Bitmap bitmap = Bitmap.createBitmap(220, 220, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 220, 220);
        drawable.draw(new Canvas(bitmap));
        int painted = 0;
        for (int x = 0; x < 220; x++) {
            for (int y = 0; y < 220; y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) painted++;
            }
        }
        assertTrue(painted > 0);
    }
}
