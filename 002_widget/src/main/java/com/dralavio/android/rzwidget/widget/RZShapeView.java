/*
 * Masks the image with the view's background: both drawables become bitmaps when an image is set,
 * and onDraw draws the background bitmap into an offscreen layer, then the image with SRC_IN, so
 * the image shows only where the background has alpha. Each image setter goes through
 * setDstSrcBitmap, which throws if no background is set. onMeasure records the size that onDraw
 * uses, and init fixes the scale type to CENTER_INSIDE.
 */
package com.dralavio.android.rzwidget.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Draws the image drawable clipped to the shape of the background.
 */

public class RZShapeView extends AppCompatImageView {
    private static final String TAG = RZShapeView.class.getSimpleName();
    /**
     * Measured size from onMeasure; onDraw uses it for the layer bounds and the square the bitmaps
     * are scaled to.
     */
    private int width;
    private int height;
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_INSIDE;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private Paint mPaint;
    /**
     * SRC_IN keeps the source image only where the destination has alpha, multiplying the two
     * alphas.
     */
    private static final Xfermode xFermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private Bitmap mBitmapDst;
    private Bitmap mBitmapSrc;

    public RZShapeView(Context context) {
        this(context, null);
    }

    public RZShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RZShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //only support imageView scale type as centerInside.
        super.setScaleType(SCALE_TYPE);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero width or height, as a 0dp size gives, draws nothing: a bitmap can't be scaled to 0.
        if (mBitmapDst == null || mBitmapSrc == null || width <= 0 || height <= 0) {
            return;
        }
        // The offscreen layer makes SRC_IN combine with the background bitmap alone, not whatever
        // lies beneath the view; restoreToCount composites the result back.
        int layerID = canvas.saveLayer(0, 0, width, height, mPaint, Canvas.ALL_SAVE_FLAG);
        int minSize = Math.min(width, height);
        // Both bitmaps are stretched to one square so their pixels line up: a 300 x 200 view gives
        // 200 x 200 at the top-left. The scaled copies replace the fields, so later draws rescale
        // them.
        mBitmapDst = Bitmap.createScaledBitmap(mBitmapDst, minSize, minSize, false);
        mBitmapSrc = Bitmap.createScaledBitmap(mBitmapSrc, minSize, minSize, false);
        canvas.drawBitmap(mBitmapDst, 0, 0, mPaint);
        mPaint.setXfermode(xFermode);
        canvas.drawBitmap(mBitmapSrc, 0, 0, mPaint);
        // Cleared so the paint has no transfer mode when saveLayer uses it on the next draw.
        mPaint.setXfermode(null);
        canvas.restoreToCount(layerID);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setDstSrcBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setDstSrcBitmap();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        setDstSrcBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        setDstSrcBitmap();
    }

    private void setDstSrcBitmap() {
        if (null == getBackground()) {
            // Thrown from every image setter when no background is set, since the background is
            // the mask.
            throw new IllegalArgumentException("You should assign a background.");
        }
        mBitmapDst = getBitmapFromDrawable(getBackground());
        mBitmapSrc = getBitmapFromDrawable(getDrawable());
        invalidate();
    }

    /**
     * Drawable to Bitmap.
     *
     * @param drawable
     * @return
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        // Checks the image, not the argument: with no image set, the background also becomes null
        // and onDraw draws nothing.
        if (getDrawable() == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            // A drawable without an intrinsic size, such as a colour or a shape without <size>, takes
            // the image's size. Where neither has one, this throws and the catch returns null.
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getDrawable().getIntrinsicWidth(),
                    drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getDrawable().getIntrinsicHeight(),
                    BITMAP_CONFIG);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
