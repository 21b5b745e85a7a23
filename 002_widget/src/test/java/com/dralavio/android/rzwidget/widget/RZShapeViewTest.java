/*
 * Tests for RZShapeView, which shows an image clipped to the shape of its background drawable. The
 * main test builds an oval background with no size and a 100 x 100 image in two colours. It
 * measures the view under an exact spec and under an at-most spec, and each time expects the view
 * to take the image's 100px width, draw each half of the image in place and leave the corner
 * outside the oval clear.
 */
package com.dralavio.android.rzwidget.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RZShapeViewTest {

    @Test
    public void clipsTheImageToAnOvalBackgroundAtTheMeasuredSize() {
        // No size, as a <shape> without <size> has: the mask takes the image's size.
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(Color.BLACK);
        int[] pixels = new int[100 * 100];
        for (int i = 0; i < pixels.length; i++) {
            // i % 100 is the column, since rows are 100 pixels wide, so columns 0 to 49 are green
            // and 50 to 99 magenta.
            pixels[i] = i % 100 < 50 ? Color.GREEN : Color.MAGENTA;
        }
        Bitmap image = Bitmap.createBitmap(pixels, 100, 100, Bitmap.Config.ARGB_8888);

        // EXACTLY 100 and AT_MOST 400, what wrap_content in a larger parent gives.
        for (int spec : new int[]{View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST)}) {
            // A new view is built for each spec, so the first measurement cannot carry into the
            // second.
            RZShapeView view = new RZShapeView(RuntimeEnvironment.getApplication());
            view.setBackground(oval);
            view.setImageBitmap(image);
            view.measure(spec, spec);
            // Under AT_MOST 400 this width can only come from the image, because the oval sets no
            // size.
            assertEquals(100, view.getMeasuredWidth());
            view.layout(0, 0, 100, 100);
            Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(out));
            assertEquals(Color.GREEN, out.getPixel(25, 50));
            assertEquals(Color.MAGENTA, out.getPixel(75, 50));
            assertEquals(Color.TRANSPARENT, out.getPixel(3, 3));

            // A height of 0, as a 0dp height gives, draws nothing and does not throw.
            view.measure(spec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 100, 0);
            view.draw(new Canvas(out));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void settingAnImageWithoutABackgroundThrows() {
        new RZShapeView(RuntimeEnvironment.getApplication())
                .setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
    }
}
