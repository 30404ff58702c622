/*
 * Draws a MarkableImageView onto a 100 x 100 canvas and reads Robolectric's description of the
 * drawing calls. This shows whether check_icon is drawn while the view is checked and that nothing
 * is drawn on the bare canvas otherwise.
 */
package com.example.skabomusicapp.download.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarkableImageViewTest {

    /**
     * The description of a canvas that has received no drawing calls.
     */
    private static final String CANVAS = "Bitmap (100 x 100)";

    @Test
    public void drawsTheCheckMarkInItsCornerOnlyWhileChecked() {
        MarkableImageView view = new MarkableImageView(RuntimeEnvironment.getApplication());
        assertEquals(CANVAS, drawn(view));

        view.setChecked(true);
        // the 24 px mark, 5 px in from the right and bottom edges
        assertEquals(CANVAS + "\nBitmap for resource:com.example.skabomusicapp:drawable/check_icon at (71,71)", drawn(view));

        // Unchecking the view brings it back to the bare canvas.
        view.setChecked(false);
        assertEquals(CANVAS, drawn(view));
    }

    /** What the view draws on a 100 x 100 canvas. */
    private static String drawn(MarkableImageView view) {
        // A new bitmap for each call, so descriptions from earlier draws don't pile up.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }
}
