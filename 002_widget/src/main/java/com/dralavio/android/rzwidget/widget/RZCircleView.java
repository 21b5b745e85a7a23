/*
 * Draws the image drawable filled into a circle or a rounded rectangle by painting the shape with
 * a BitmapShader made from the drawable's bitmap, and in circle mode adds a stroked ring that can
 * be painted with a linear gradient. initBitmap does the setup: it runs on size changes and after
 * every image or padding setter, converts the drawable to a bitmap, builds the scaled shader, sets
 * the bitmap and border rects, the circle radius and the gradient. onDraw only reads that shared
 * state, so it draws nothing until initBitmap has run with a non-zero size and a bitmap. The
 * border, radius and gradient setters only update paints or fields and then invalidate.
 */
package com.dralavio.android.rzwidget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dralavio.android.rzwidget.R;

/**
 * Convert Square or Recttangle to Circle ImageView.
 */

public class RZCircleView extends AppCompatImageView {
    private static final String TAG = RZCircleView.class.getSimpleName();

    /**
     * Shape drawn by this view: SHAPE_CIRCLE or SHAPE_RECTTANGLE.
     */
    private int mShapeType = DEFAULT_SHAPE;
    /**
     * Negative ids compared in onDraw and initBitmap; any value other than SHAPE_CIRCLE takes the
     * rounded-rectangle path.
     */
    public static final int SHAPE_CIRCLE = -1;
    public static final int SHAPE_RECTTANGLE = -2;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private static final int DEFAULT_SHAPE = -1;
    /**
     * In dp; init converts it with dp2px, so at density 2.0 the default radius is 30 px.
     */
    private static final int DEFAULT_RECT_RADIUS = 15;
    private int mBorderColor = DEFAULT_BORDER_COLOR;
    private int mBorderWidth = DEFAULT_BORDER_WIDTH;
    private int mRectRadius;
    private Matrix mShaderMatrix;
    private Paint mBitmapPaint;
    private Paint mBorderPaint;
    private Bitmap mBitmap;
    private RectF mBitmapRectF;
    private RectF mBorderRectF;
    /**
     * Half the smaller side of the padded content area, in px, set by calcCircleRadius.
     */
    private int mCircleRadius;

    //Gradient
    private boolean isLinearGradient = false;
    private LinearGradient linearGradient;
    /**
     * ARGB colours spread evenly along the gradient line, since calcGradienRange passes null
     * positions.
     */
    private int[] gradientColors = {0xFFFF6666, 0xFFFF9966, 0xFFFFFF66};
    private RectF mGradienRectF;
    public int gradienStartType = LEFT_TOP;
    /**
     * Start-point ids for calcGradienRange's switch: each names where the gradient begins, and it
     * ends at the opposite edge or corner of the border square.
     */
    public static final int LEFT_TOP = Integer.MAX_VALUE - 1;
    public static final int CENTER_TOP = Integer.MAX_VALUE - 2;
    public static final int RIGHT_TOP = Integer.MAX_VALUE - 3;
    public static final int LEFT_CENTER = Integer.MAX_VALUE - 4;
    public static final int RIGHT_CENTER = Integer.MAX_VALUE - 5;
    public static final int LEFT_BOTTOM = Integer.MAX_VALUE - 6;
    public static final int CENTER_BOTTOM = Integer.MAX_VALUE - 7;
    public static final int RIGHT_BOTTOM = Integer.MAX_VALUE - 8;

    public RZCircleView(Context context) {
        this(context, null);
    }

    public RZCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RZCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Init all the objects.
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes come from XML first, then the theme's default style; unset ones fall back to
        // the defaults passed to each getter.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RZCircleView, defStyleAttr, 0);
        mBorderColor = typedArray.getColor(R.styleable.RZCircleView_rz_borderColor, DEFAULT_BORDER_COLOR);
        mBorderWidth = typedArray.getDimensionPixelSize(R.styleable.RZCircleView_rz_borderWidth, DEFAULT_BORDER_WIDTH);
        mRectRadius = typedArray.getDimensionPixelSize(R.styleable.RZCircleView_rz_rectRadius, dp2px(DEFAULT_RECT_RADIUS));
        mShapeType = typedArray.getInt(R.styleable.RZCircleView_rz_shapeType, DEFAULT_SHAPE);
        // The TypedArray must be recycled once read; every value is copied into fields before
        // this.
        typedArray.recycle();

        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setDither(true);
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setDither(true);
        // STROKE makes the border paint draw only a ring of mBorderWidth px around the circle, not
        // a filled disc.
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(mBorderColor);

        mBitmapRectF = new RectF();
        mBorderRectF = new RectF();
        mGradienRectF = new RectF();
        mShaderMatrix = new Matrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until an image exists and initBitmap has turned it into mBitmap;
        // mBitmap stays null when conversion fails.
        if (getDrawable() == null) {
            return;
        }
        if (mBitmap == null) {
            return;
        }

        //Support Image Shape .
        if (mShapeType == SHAPE_CIRCLE) {
            // The shader scales the bitmap from the view's top-left, so this disc shows the part
            // of the image under the square mBitmapRectF.
            canvas.drawCircle(mBitmapRectF.centerX(), mBitmapRectF.centerY(), mCircleRadius, mBitmapPaint);
            if (mBorderWidth > 0) {
                // Set on every draw, so toggling setLinearGradient takes effect without rebuilding
                // the gradient.
                mBorderPaint.setShader(isLinearGradient ? linearGradient : null);
                // A stroke is centred on its path, so taking half the border width off the radius
                // keeps the ring inside the square: a 200 px square with a 10 px border gives
                // radius 95 and a ring spanning 90 to 100.
                canvas.drawCircle(mBorderRectF.centerX(), mBorderRectF.centerY(), (mBorderRectF.width() - mBorderWidth) / 2, mBorderPaint);
            }
        } else {
            // The rectangle path draws no border, only the image with corners rounded by
            // mRectRadius.
            canvas.drawRoundRect(mBitmapRectF, mRectRadius, mRectRadius, mBitmapPaint);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initBitmap();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        initBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        initBitmap();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        initBitmap();
    }

    /**
     * Init bitmap shader and other info.
     */
    private void initBitmap() {
        // The bitmap is refreshed before the size check, so an image set before layout is already
        // converted when onSizeChanged calls back here.
        mBitmap = getBitmapFromDrawable(getDrawable());

        // Before layout the view has no size; returning here also keeps these setters from
        // reaching mShaderMatrix when the superclass constructor sets an XML image before init has
        // run.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        if (mBitmap == null) {
            invalidate();
            return;
        }

        int width = getWidth();
        int height = getHeight();
        BitmapShader bitmapShader;
        float bitmapWidth = mBitmap.getWidth();
        float bitmapHeight = mBitmap.getHeight();
        float scaleX = 1;
        float scaleY = 1;

        mShaderMatrix.set(null);

        //Shrink the bitmap only along sides larger than the view.
        if (bitmapWidth >= width) {
            // Example: a 400 x 200 bitmap in a 300 x 300 view gives scaleX 0.75 and keeps scaleY
            // 1, so the shader draws it at 300 x 200 and CLAMP repeats its edge pixels past that.
            scaleX = width * 1.0f / bitmapWidth;
        }
        if (bitmapHeight >= height) {
            scaleY = height * 1.0f / bitmapHeight;
        }

        bitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mShaderMatrix.setScale(scaleX, scaleY);
        bitmapShader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(bitmapShader);

        // The circle and border live in a square of the smaller side at the top-left: a 300 x 200
        // view gives a 200 x 200 square centred at (100, 100).
        int size = Math.min(width, height);
        mBitmapRectF.set(0, 0, size, size);
        if (mShapeType == SHAPE_RECTTANGLE)
            mBitmapRectF.set(0, 0, width, height);
        mBorderRectF.set(0, 0, size, size);

        // Both depend on the sizes just set, so they must follow the rect updates.
        calcCircleRadius();
        calcGradienRange();

        invalidate();
    }

    /**
     * Drawable to Bitmap, this method can handle ShapeDrawable...
     *
     * @param drawable
     * @return
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {

        if (drawable == null) {
            return null;
        }

        // A BitmapDrawable already holds a bitmap, which is returned as is without drawing.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            // createBitmap throws when a size is zero or negative, as with a drawable whose
            // intrinsic size is -1; the catch then returns null and onDraw draws nothing.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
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

    private void calcCircleRadius() {
        // Padding is removed from both sides before halving: a 300 x 200 view with 10 px padding
        // all round gives min(140, 90) = 90 after integer division.
        int changeWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int changeHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        mCircleRadius = Math.min(changeWidth / 2, changeHeight / 2);
    }

    private void calcGradienRange() {
        // The rect only carries a start point (left, top) and an end point (right, bottom) in
        // border-square coordinates; an unknown id keeps the previous points.
        switch (gradienStartType) {
            case RIGHT_BOTTOM:
                mGradienRectF.set(mBorderRectF.width(), mBorderRectF.height(), 0, 0);
                break;
            case CENTER_BOTTOM:
                mGradienRectF.set(mBorderRectF.width() / 2, mBorderRectF.height(), mBorderRectF.width() / 2, 0);
                break;
            case LEFT_BOTTOM:
                mGradienRectF.set(0, mBorderRectF.height(), mBorderRectF.width(), 0);
                break;
            case RIGHT_CENTER:
                mGradienRectF.set(mBorderRectF.width(), mBorderRectF.height() / 2, 0, mBorderRectF.height() / 2);
                break;
            case LEFT_CENTER:
                mGradienRectF.set(0, mBorderRectF.height() / 2, mBorderRectF.width(), mBorderRectF.height() / 2);
                break;
            case RIGHT_TOP:
                mGradienRectF.set(mBorderRectF.width(), 0, 0, mBorderRectF.height());
                break;
            case CENTER_TOP:
                mGradienRectF.set(mBorderRectF.width() / 2, 0, mBorderRectF.width() / 2, mBorderRectF.height());
                break;
            case LEFT_TOP:
                // For a 200 px square this runs the gradient from (0, 0) to (200, 200).
                mGradienRectF.set(0, 0, mBorderRectF.width(), mBorderRectF.height());
                break;
        }

        // Called before layout, the border rect is still empty, so the gradient has no length;
        // initBitmap rebuilds it once the size is known.
        linearGradient = new LinearGradient(mGradienRectF.left, mGradienRectF.top, mGradienRectF.right, mGradienRectF.bottom,
                gradientColors, null, Shader.TileMode.CLAMP);
    }

    private int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // The 0.5 rounds to the nearest pixel: 15 dp at density 2.0 gives 30.5, truncated to 30.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Rebuilds the rects for the new shape, which initBitmap then redraws.
     */
    public void setShapeType(int shapeType) {
        this.mShapeType = shapeType;
        initBitmap();
    }

    public int getShapeType() {
        return mShapeType;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(@ColorInt int color) {
        // A colour equal to DEFAULT_BORDER_COLOR returns early and leaves the current colour in
        // place.
        if (color == DEFAULT_BORDER_COLOR) {
            return;
        }
        this.mBorderColor = color;
        mBorderPaint.setColor(mBorderColor);
        invalidate();
    }

    public void setBorderColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it can't parse.
        if (Color.parseColor(color) == DEFAULT_BORDER_COLOR) {
            return;
        }
        this.mBorderColor = Color.parseColor(color);
        mBorderPaint.setColor(mBorderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }

    /**
     * @param borderWidth width in dp
     */
    public void setBorderWidth(int borderWidth) {
        // Zero or negative widths are ignored; a positive width is converted from dp, and onDraw
        // also uses it to shrink the ring's radius.
        if (borderWidth <= DEFAULT_BORDER_WIDTH) {
            return;
        }
        this.mBorderWidth = dp2px(borderWidth);
        mBorderPaint.setStrokeWidth(this.mBorderWidth);
        invalidate();
    }

    public int getRectRadius() {
        return mRectRadius;
    }

    /**
     * @param rectRadius radius in dp
     */
    public void setRectRadius(int rectRadius) {
        // Zero or negative radii are ignored; onDraw reads the new value on the next draw.
        if (rectRadius <= 0) {
            return;
        }
        this.mRectRadius = dp2px(rectRadius);
        invalidate();
    }

    public boolean isLinearGradient() {
        return isLinearGradient;
    }

    public void setLinearGradient(boolean linearGradient) {
        // Only switches whether onDraw puts linearGradient on the border paint; the gradient
        // itself is not rebuilt.
        isLinearGradient = linearGradient;
        invalidate();
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
        calcGradienRange();
        invalidate();
    }

    /**
     * Rebuilds the gradient from the current border rect; setGradientColors does the same.
     */
    public void setGradienStartType(int gradienStartType) {
        this.gradienStartType = gradienStartType;
        calcGradienRange();
        invalidate();
    }
}
