/*
 * Robolectric tests, with native graphics so pixels are really drawn, that render RZCircleView
 * into a bitmap and read single pixels to check its circular clipping, its border from XML
 * attributes and from setters, its gradient border and its rounded-rectangle shape. Each test
 * builds a view with view(), which holds a solid blue image, and renders it with draw(). Blue then
 * means image, transparent means clipped, and any other colour means border. Several tests draw,
 * change a setting and draw again, so they check that setters act on a view that is already laid
 * out.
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

    /** Measures, lays out and draws the view as its parent would, at w x h. */
    private static Bitmap draw(View view, int w, int h) {
        // EXACTLY asks for w x h, the size of the bitmap drawn into below, so the pixel
        // coordinates in the assertions are view coordinates.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    private static RZCircleView view(AttributeSet attrs) {
        RZCircleView view = new RZCircleView(RuntimeEnvironment.getApplication(), attrs);
        // The image is larger than every size drawn here, and solid blue so that any blue output
        // pixel comes from the image.
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        view.setImageBitmap(image);
        return view;
    }

    @Test
    public void drawsTheImageAsACircle() {
        Bitmap out = draw(view(null), 100, 100);
        // With a 100 x 100 circle centred at (50,50), (50,3) is 47px from the centre and inside
        // it, while the corner (3,3) is about 66px away and clipped.
        assertEquals(Color.BLUE, out.getPixel(50, 50));
        assertEquals(Color.BLUE, out.getPixel(50, 3));
        assertEquals(Color.TRANSPARENT, out.getPixel(3, 3));
    }

    @Test
    public void drawsTheBorderFromXmlAndFromTheSetters() {
        RZCircleView view = view(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rz_borderColor, "#FF0000")
                .addAttribute(R.attr.rz_borderWidth, "10px").build());
        Bitmap out = draw(view, 100, 100);
        // A 10px border covers the band up to 10px in from the edge: (50,2) falls in it, and
        // (50,12) lies just past it, on the image.
        assertEquals(Color.RED, out.getPixel(50, 2));
        assertEquals(Color.BLUE, out.getPixel(50, 12));

        view.setBorderColor("#00FF00");
        view.setBorderWidth(20);
        out = draw(view, 100, 100);
        assertEquals(Color.GREEN, out.getPixel(50, 12));
        assertEquals(Color.BLUE, out.getPixel(50, 22));

        // Black, the default colour, and widths of 0 or less are ignored.
        view.setBorderColor(Color.BLACK);
        view.setBorderWidth(0);
        // The pixel is still green at 12, so both calls above kept the previous colour and width.
        assertEquals(Color.GREEN, draw(view, 100, 100).getPixel(50, 12));
    }

    @Test
    public void drawsAGradientBorderThatCanBeTurnedOffAndFollowsItsSetters() {
        RZCircleView view = view(null);
        view.setBorderWidth(10);
        view.setBorderColor(Color.RED);
        view.setLinearGradient(true);
        assertNotEquals(Color.RED, draw(view, 100, 100).getPixel(50, 2));
        view.setLinearGradient(false);
        assertEquals(Color.RED, draw(view, 100, 100).getPixel(50, 2));

        view.setLinearGradient(true);
        view.setGradientColors(new int[]{Color.RED, Color.GREEN});
        // (18,18) is about 45px from the centre, inside the 10px border band near the top-left,
        // where the gradient's start corner decides the colour.
        int fromLeftTop = draw(view, 100, 100).getPixel(18, 18);
        view.setGradienStartType(RZCircleView.RIGHT_BOTTOM);
        int fromRightBottom = draw(view, 100, 100).getPixel(18, 18);
        assertNotEquals(fromLeftTop, fromRightBottom);
        view.setGradientColors(new int[]{Color.YELLOW, Color.CYAN});
        assertNotEquals(fromRightBottom, draw(view, 100, 100).getPixel(18, 18));
    }

    @Test
    public void drawsARoundedRectangleOverTheWholeViewFromXmlAndFromTheSetter() {
        RZCircleView fromXml = view(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rz_shapeType, "-2").build());
        Bitmap out = draw(fromXml, 200, 100);
        assertEquals(Color.BLUE, out.getPixel(150, 50));
        assertEquals(Color.TRANSPARENT, out.getPixel(1, 1));

        RZCircleView fromCode = view(null);
        draw(fromCode, 200, 100);
        // The view was already drawn as a circle, so this setter has to change a view that is laid
        // out.
        fromCode.setShapeType(RZCircleView.SHAPE_RECTTANGLE);
        assertEquals(Color.BLUE, draw(fromCode, 200, 100).getPixel(150, 50));
    }

    @Test
    public void aCircleSetAfterARectangleSharesItsCentreWithTheBorder() {
        RZCircleView view = view(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rz_shapeType, "-2").build());
        view.setBorderWidth(5);
        view.setBorderColor(Color.RED);
        draw(view, 200, 100);
        view.setShapeType(RZCircleView.SHAPE_CIRCLE);
        Bitmap out = draw(view, 200, 100);
        // (140,50) is only 40px from the view's centre at (100,50), so a clear pixel there shows
        // the circle is not centred on the view, while red at (50,2) shows the border sits with
        // the circle.
        assertEquals(Color.RED, out.getPixel(50, 2));
        assertEquals(Color.TRANSPARENT, out.getPixel(140, 50));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownBorderColourStringThrows() {
        view(null).setBorderColor("not a colour");
    }
}
