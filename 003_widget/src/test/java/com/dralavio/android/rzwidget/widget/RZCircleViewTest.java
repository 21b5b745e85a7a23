/*
 * Robolectric tests for the RZCircleView variant, drawn at a fixed 100 x 100, with each view built
 * around a solid blue image of a chosen size. They check that larger and smaller images are scaled
 * into the circle and that the border from XML is drawn plain or as a gradient. They also check
 * that the border width in dp follows the display density, and that a rounded rectangle takes its
 * corner radius from XML.
 */
package com.dralavio.android.rzwidget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.dralavio.android.rzwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RZCircleViewTest {

    private static RZCircleView view(AttributeSet attrs, int imageSize) {
        RZCircleView view = new RZCircleView(RuntimeEnvironment.getApplication(), attrs);
        Bitmap image = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        view.setImageBitmap(image);
        return view;
    }

    /** Measures, lays out and draws the view as its parent would, at 100 x 100. */
    private static Bitmap draw(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 100, 100);
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    @Test
    public void drawsImagesLargerAndSmallerThanTheViewAsACircle() {
        // The 200px image must shrink and the 50px one grow, and both must still fill the centre
        // and leave the corner clear.
        for (int imageSize : new int[]{200, 50}) {
            Bitmap out = draw(view(null, imageSize));
            assertEquals(Color.BLUE, out.getPixel(50, 50));
            assertEquals(Color.TRANSPARENT, out.getPixel(3, 3));
        }
    }

    @Test
    public void drawsTheBorderFromXmlPlainOrAsAGradient() {
        RZCircleView view = view(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rz_borderColor, "#FF0000")
                .addAttribute(R.attr.rz_borderWidth, "10px").build(), 200);
        assertEquals(Color.RED, draw(view).getPixel(50, 2));
        view.setLinearGradient(true);
        assertNotEquals(Color.RED, draw(view).getPixel(50, 2));
        view.setLinearGradient(false);
        assertEquals(Color.RED, draw(view).getPixel(50, 2));

        // The rectangle's corner radius leaves the circle's border as it is; a width of 0 is ignored.
        view.setRectRadius(20);
        view.setBorderWidth(0);
        Bitmap out = draw(view);
        assertEquals(Color.RED, out.getPixel(50, 8));
        assertEquals(Color.BLUE, out.getPixel(50, 13));

        // dp follow the density (1 here), not the screen's physical xdpi.
        view.getResources().getDisplayMetrics().xdpi = 320;
        view.setBorderWidth(4);
        out = draw(view);
        // With density 1, 4dp is 4px, so (50,2) is border and (50,6) is image; a width taken from
        // xdpi would not give this split.
        assertEquals(Color.RED, out.getPixel(50, 2));
        assertEquals(Color.BLUE, out.getPixel(50, 6));
    }

    @Test
    public void drawsARoundedRectangleFromXml() {
        Bitmap out = draw(view(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rz_shapeType, "-2")
                .addAttribute(R.attr.rz_rectRadius, "15px").build(), 200));
        // With a 15px radius the corner arc is centred at (15,15): (10,10) is about 7px from it
        // and inside, while (1,1) is about 20px away and clipped. A 100px circle would also clip
        // (10,10), so blue there shows the shape is the rectangle.
        assertEquals(Color.BLUE, out.getPixel(10, 10));
        assertEquals(Color.TRANSPARENT, out.getPixel(1, 1));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownBorderColourStringThrows() {
        view(null, 200).setBorderColor("not a colour");
    }
}
