/*
 * Draws the view's image cut to a circle or a rounded rectangle by painting it through a bitmap
 * shader instead of drawing the drawable directly. Every image setter, padding change and size
 * change goes through initBitmap, which turns the drawable into a bitmap, builds the shader and
 * its scale matrix, and sizes the square drawing rectangles. onDraw only reads that prepared
 * state. The circle shape can also stroke a border, optionally with a linear gradient whose
 * endpoints calcGradienRange stores in mGradienRectF. The border, corner and gradient setters
 * change paint state and request a redraw.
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
import android.widget.ImageView;

import com.dralavio.android.rzwidget.R;

public class RZCircleView extends AppCompatImageView {
    private static final String TAG = RZCircleView.class.getSimpleName();

    /**
     * Set once in init through super.setScaleType. onDraw paints through the shader and never
     * calls super.onDraw, so this scale type does not shape what appears on screen.
     */
    private static final ImageView.ScaleType SCALE_TYPE = ImageView.ScaleType.CENTER_INSIDE;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;//设置图片为高质量、高耗内存

    /**
     * Zero means no border, because onDraw strokes the border only when the width is above zero.
     */
    private static final int DEFAULT_BORDER_WIDTH = 0;// 默认圆边宽度
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;//默认圆边颜色
    private int mBorderColor = DEFAULT_BORDER_COLOR;//圆边颜色
    private int mBorderWidth = DEFAULT_BORDER_WIDTH;//圆边宽度

    /**
     * Any mShapeType other than this value makes onDraw draw a rounded rectangle instead of a
     * circle.
     */
    private static final int DEFAULT_SHAPE = -1;//默认形状——圆形
    private int mShapeType = DEFAULT_SHAPE;//形状

    /**
     * Half of the smaller padded side, from calcCircleRadius; the circle itself is centred on
     * mBitmapRectF, which ignores padding.
     */
    private int mCircleRadius;//圆形半径


    /**
     * In dp. init converts it with Dp2Px only when rz_rectRadius gave no positive pixel size.
     */
    private static final int DEFAULT_RECT_RADIUS = 15;
    private int mRectRadius;//矩形圆角

    private Paint mBitmapPaint;//位图画笔
    private BitmapShader mBitmapShader;//位图渲染
    private Bitmap mBitmap;//位图
    private Matrix mShaderMatrix;//位图渲染矩阵
    private RectF mBitmapRectF;//位图映射矩形


    private int mBitmapWidth;//位图宽
    private int mBitmapHeight;//位图高

    private Paint mBorderPaint;//圆边画笔
    private RectF mBorderRectF;//圆边映射矩形

    //圆边渐变效果

    private boolean isLinearGradient = false;
    /**
     * Rebuilt on every onDraw while the gradient border is on, so new colors or a new direction
     * show on the next redraw.
     */
    private LinearGradient linearGradient;

    //渐变色数组
    private int[] gradientColors = {0xffff6666, 0xffff9966, 0xFFFFFF66};
    //渐变色映射矩形
    private RectF mGradienRectF;

    public RZCircleView(Context context) {
        this(context, null);
    }


    public RZCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RZCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);//提取代码并且调用
    }

    /**
     * 初始化
     *
     * @param context  当前上下文
     * @param attrs    属性
     * @param defStyle 默认类型
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        //调用父类的 setScaleType 方法
        super.setScaleType(SCALE_TYPE);

        //属性赋值
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RZCircleView, defStyle, 0);
        //遍历属性
        for (int i = 0; i < a.getIndexCount(); i++) {
            // getIndex yields only attributes that are actually set, so unset ones keep their
            // field initialisers; mRectRadius then stays 0 and is replaced below.
            int attr = a.getIndex(i);
            if (attr == R.styleable.RZCircleView_rz_borderColor) {
                //  获取圆形边界颜色值
                mBorderColor = a.getColor(R.styleable.RZCircleView_rz_borderColor, DEFAULT_BORDER_COLOR);
            } else if (attr == R.styleable.RZCircleView_rz_borderWidth) {
                //  获取圆形边界宽度
                mBorderWidth = a.getDimensionPixelSize(R.styleable.RZCircleView_rz_borderWidth, DEFAULT_BORDER_WIDTH);
            } else if (attr == R.styleable.RZCircleView_rz_rectRadius) {
                //  获取矩形圆角的角度
                mRectRadius = a.getDimensionPixelSize(R.styleable.RZCircleView_rz_rectRadius, DEFAULT_RECT_RADIUS);
            } else if (attr == R.styleable.RZCircleView_rz_shapeType) {
                //  获取形状值，默认为圆形
                mShapeType = a.getInt(R.styleable.RZCircleView_rz_shapeType, DEFAULT_SHAPE);
            }
        }
        //得到了自定义的属性就将底层资源回收掉
        a.recycle();

        //如果自定义的值有问题，按照默认值来处理
        if (mRectRadius <= 0)
            mRectRadius = Dp2Px(DEFAULT_RECT_RADIUS);

        //设置初始化图片画笔
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setDither(true);//设置使用抖动效果，使过渡效果更加柔和平滑

        //设置圆边画笔
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setDither(true); //设置使用抖动效果，使过渡效果更加柔和平滑
        mBorderPaint.setStyle(Paint.Style.STROKE);//设置样式为空心
        mBorderPaint.setStrokeWidth(mBorderWidth);//设置圆环的宽度是自定义的圆环宽度值
        mBorderPaint.setColor(mBorderColor);//设置圆环的颜色
        //初始化图片映射矩形
        mBitmapRectF = new RectF();
        //初始化圆边映射矩形
        mBorderRectF = new RectF();
        // Holds gradient start and end points, not a drawn area; calcGradienRange fills it once
        // initBitmap has sized mBorderRectF.
        mGradienRectF = new RectF();
        //实例化图片渲染矩阵，用于设置位图（图片）渲染铺满自己
        mShaderMatrix = new Matrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // getWidth and getHeight already report the new size here, so initBitmap can build the
        // rectangles that it skips before the first layout.
        super.onSizeChanged(w, h, oldw, oldh);

        //数据设置好以后，去初始化 Bitmap
        initBitmap();


    }

    /**
     * super.onDraw is never called, so ImageView's own drawing is skipped and only the
     * shader-painted shape appears.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    /*
     * 如果图片为空直接返回，避免发生崩溃
     */
        //1.所有数据都准备好了，才进行绘制或其他操作
        //获得当前图片
        if (getDrawable() == null) {
            return;
        }
        //获得当前图片映射成 Bitmap
        if (this.mBitmap == null) {
            // mBitmap is null when the drawable is null or could not be turned into a bitmap.
            return;
        }

        //开始画背景图片
        if (mShapeType == DEFAULT_SHAPE) {
            //画图
            canvas.drawCircle(mBitmapRectF.centerX(), mBitmapRectF.centerY(), mCircleRadius, mBitmapPaint);

            //画圆边
            if (mBorderWidth > 0) {
                if (isLinearGradient) {
                    // The gradient runs from (left, top) to (right, bottom) of mGradienRectF, with
                    // gradientColors spread evenly because positions are null.
                    linearGradient = new LinearGradient(mGradienRectF.left, mGradienRectF.top,
                            mGradienRectF.right, mGradienRectF.bottom, gradientColors,
                            null, Shader.TileMode.CLAMP);
                    //把渐变色分析器赋值给画笔，设置其shader
                    mBorderPaint.setShader(linearGradient);
                } else {
                    // Clearing the shader makes the stroke use plain mBorderColor.
                    mBorderPaint.setShader(null);
                }
                // A stroke straddles its path, so taking half the border width off the radius
                // keeps it inside the square; a 200 px square with a 10 px border gives radius 95,
                // so the stroke covers 90 to 100.
                canvas.drawCircle(mBorderRectF.centerX(), mBorderRectF.centerY(), (mBorderRectF.width() - mBorderWidth) / 2.0f, mBorderPaint);
            }


        } else {
            // Rounded rectangles get no border, even when a border width is set.
            canvas.drawRoundRect(mBitmapRectF, mRectRadius, mRectRadius, mBitmapPaint);
        }


    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The new image reaches the screen only through a rebuilt shader, so each setter calls
        // initBitmap.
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
        // Padding feeds calcCircleRadius, so the radius must be recomputed.
        initBitmap();
    }

    /**
     * 初始化图片位图
     */
    private void initBitmap() {
        //步骤1：根据当前的图片，映射出一个位图
        //获得当前图片
        mBitmap = getBitmapFromDrawable(getDrawable());

        //如果 View 还没有尺寸，不进行处理
        if (getWidth() == 0 && getHeight() == 0) {
            // Only a view with both sides zero returns here. Before layout only mBitmap is
            // refreshed; onSizeChanged calls initBitmap again once a size exists.
            return;
        }

        //如果位图为空，那么对 View 进行重绘，然后返回
        if (mBitmap == null) {

            // The redraw lets onDraw see the null bitmap and draw nothing.
            invalidate();
            return;
        }
        // The full view size, padding included, drives both the scale and the square rectangles.
        int width = getWidth();
        int height = getHeight();


        //步骤2：如果位图不为空，以我们自己想要的尺寸重新生成位图,相当于对位图进行裁剪放大或缩小
        //获得位图的宽和高
        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();

        //设置横向和纵向的缩放倍数
        float scaleX = 1;
        float scaleY = 1;
        // Clears the scale left from the previous image.
        mShaderMatrix.set(null);

        //如果当前自定图片宽度大于等于 View 的宽度，那么横向需要缩小
        if (mBitmapWidth >= width) {
            // Each axis scales on its own: a 400x200 bitmap in a 200x200 view gets scaleX 0.5 and
            // scaleY 1.0. A side smaller than the view keeps scale 1, and CLAMP repeats its edge
            // pixels over the rest.
            scaleX = width * 1.0f / mBitmapWidth;
        }

        //如果当前自定图片高度大于等于 View 的高度，那么纵向需要缩小
        if (mBitmapHeight >= height) {
            scaleY = height * 1.0f / mBitmapHeight;
        }

        //重新生成位图渲染
        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        mShaderMatrix.setScale(scaleX, scaleY);
        // The matrix only scales, so the bitmap's top-left corner stays at the view origin.
        mBitmapShader.setLocalMatrix(mShaderMatrix);

        //设置初始化图片画笔 Shader
        mBitmapPaint.setShader(mBitmapShader);

    /*
     * 设置View宽，高大小中的最小值
     * 作用：防止View变形
     */
        int size = Math.min(width, height);

        //设置图片映射矩形大小范围
        mBitmapRectF.set(0, 0, size, size);

        //设置圆变映射矩形大小范围
        mBorderRectF.set(0, 0, size, size);

        //以自己的高度或宽度为基准，哪个值小以哪个为准
        calcCircleRadius();

        //设置渐变映射范围
        calcGradienRange();
        //2.准备好了数据，去刷新UI
        invalidate();

    }


    /**
     * 根据当前的一张图片，获取图片的位图
     *
     * @param drawable 当前图片
     * @return 依据输入参数图片，返回一张位图
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {

        if (drawable == null)
            return null;

        if (drawable instanceof BitmapDrawable) {
            // Uses the bitmap the drawable already holds.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Drawables with no intrinsic size report -1, and createBitmap then throws; the catch
        // returns null, so nothing is drawn.
        try {
      /*
       * 如果该图片不是BitmapDrawable，
       * 就按图片自身的宽高重新创建一个Bitmap，并把图片绘制上去
       */
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    BITMAP_CONFIG);

            Canvas canvas = new Canvas(bitmap);
            // Bounds covering the whole bitmap make the drawable fill it when drawn.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 以自己的高度或宽度为基准，哪个值小以哪个为准
     */
    private void calcCircleRadius() {

        // Padding is subtracted here but not from mBitmapRectF. A 200x300 view with 10 px padding
        // on all sides gives min(90, 140) = 90.
        int changeWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int changeHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        mCircleRadius = Math.min(changeWidth / 2, changeHeight / 2);
    }

    /*
     * Dp转 像素
     */
    private int Dp2Px(int dp) {
        // For example, 15 dp at a density of 2.0 gives 30 px.
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /*
     * 获得圆边颜色
     * @return 当前圆边颜色值
     */
    public int getBorderColor() {
        return mBorderColor;
    }

    /**
     * 设置圆环颜色，传入默认颜色时不做处理
     *
     * @param borderColor 圆环颜色
     */
    public void setBorderColor(@ColorInt int borderColor) {
        // The default color is black, so passing black leaves the current color unchanged.
        if (borderColor == DEFAULT_BORDER_COLOR) {
            return;
        }
        mBorderColor = borderColor;
        mBorderPaint.setColor(mBorderColor);
        postInvalidate();
    }

    /**
     * 设置圆环颜色，传入默认颜色时不做处理
     *
     * @param borderColor 圆环颜色字符串
     */
    public void setBorderColor(String borderColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, before
        // any state changes.
        if (Color.parseColor(borderColor) == DEFAULT_BORDER_COLOR) {
            return;
        }
        mBorderColor = Color.parseColor(borderColor);
        mBorderPaint.setColor(mBorderColor);
        postInvalidate();
    }

    /**
     * Return the width of the border.
     *
     * @return the width of the border
     */
    public int getBorderWidth() {
        return mBorderWidth;
    }

    /**
     * 设置圆边的宽度
     *
     * @param borderWidth 圆边宽度，单位 dp
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth <= 0) {
            return;
        }
        // Unlike rz_borderWidth, which arrives in pixels, this argument is in dp and is converted.
        // Only a redraw is needed because onDraw reads mBorderWidth directly.
        mBorderWidth = Dp2Px(borderWidth);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        postInvalidate();
    }


    public int getRectRadius() {
        return mRectRadius;
    }

    /**
     * 设置矩形的圆角大小
     *
     * @param rectRadius 圆角大小，单位 dp
     */
    public void setRectRadius(int rectRadius) {
        if (rectRadius <= 0) {
            return;
        }
        // Takes dp, converted here; values of zero or below are ignored, keeping the previous
        // radius.
        mRectRadius = Dp2Px(rectRadius);
        postInvalidate();
    }


    public boolean isLinearGradient() {
        return isLinearGradient;
    }

    public void setLinearGradient(boolean linearGradient) {
        // onDraw builds the gradient from current state, so a redraw is enough.
        isLinearGradient = linearGradient;
        postInvalidate();
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    public void setGradientColors(int[] gradientColors) {
        // The array is stored as given and passed to LinearGradient on each draw, which needs at
        // least two colors.
        this.gradientColors = gradientColors;
        postInvalidate();
    }

    //为了方便，重新定义了渐变色方向类型值
    //下面定义了一些渐变色方向常量
    public static final int LEFT_TOP = Integer.MAX_VALUE - 1;
    /**
     * These direction values sit just below Integer.MAX_VALUE, and only calcGradienRange matches
     * them.
     */
    public static final int CENTER_TOP = Integer.MAX_VALUE - 2;
    public static final int RIGHT_TOP = Integer.MAX_VALUE - 3;
    public static final int LEFT_CENTER = Integer.MAX_VALUE - 4;
    public static final int RIGHT_CENTER = Integer.MAX_VALUE - 5;
    public static final int LEFT_BOTTOM = Integer.MAX_VALUE - 6;
    public static final int CENTER_BOTTOM = Integer.MAX_VALUE - 7;
    public static final int RIGHT_BOTTOM = Integer.MAX_VALUE - 8;

    /**
     * 渐变色方向，默认为左上角的位置开始渐变，同时有8个方向可选
     */
    public int gradienStartType = LEFT_TOP;

    /**
     * 渐变色方向
     *
     * @param gradienStartType <ul>
     *                         <li>LEFT_TOP,左上角</li>
     *                         <li>CENTER_TOP,上中</li>
     *                         <li>RIGHT_TOP,上右</li>
     *                         <li>LEFT_CENTER,左中</li>
     *                         <li>RIGHT_CENTER,右中</li>
     *                         <li>LEFT_BOTTOM,左下</li>
     *                         <li>CENTER_BOTTOM,中下</li>
     *                         <li>RIGHT_BOTTOM,右下</li>
     *                         </ul>
     */
    public void setgradienStartType(int gradienStartType) {
        // mBorderRectF is empty until initBitmap runs, and initBitmap recomputes the range, so a
        // direction set early still takes effect.
        this.gradienStartType = gradienStartType;
        calcGradienRange();
        postInvalidate();
    }

    /**
     * Stores the gradient start point as (left, top) and the end point as (right, bottom), so the
     * rectangle can be inverted; RIGHT_TOP on a 200 px square gives start (200, 0) and end (0,
     * 200).
     */
    public void calcGradienRange() {
        //设置渐变映射范围
        switch (gradienStartType) {
            case LEFT_TOP:
                //左上角
                mGradienRectF.set(0, 0, mBorderRectF.width(), mBorderRectF.height());
                break;
            case CENTER_TOP:
                //上中
                mGradienRectF.set(mBorderRectF.width() / 2, 0, mBorderRectF.width() / 2, mBorderRectF.height());
                break;
            case RIGHT_TOP:
                //上右
                mGradienRectF.set(mBorderRectF.width(), 0, 0, mBorderRectF.height());
                break;
            case LEFT_CENTER:
                //左中
                mGradienRectF.set(0, mBorderRectF.height() / 2, mBorderRectF.width(), mBorderRectF.height() / 2);
                break;
            case RIGHT_CENTER:
                //右中
                mGradienRectF.set(mBorderRectF.width(), mBorderRectF.height() / 2, 0, mBorderRectF.height() / 2);
                break;
            case LEFT_BOTTOM:
                //左下
                mGradienRectF.set(0, mBorderRectF.height(), mBorderRectF.width(), 0);
                break;
            case CENTER_BOTTOM:
                //中下
                mGradienRectF.set(mBorderRectF.width() / 2, mBorderRectF.height(), mBorderRectF.width() / 2, 0);
                break;
            case RIGHT_BOTTOM:
                //右下
                mGradienRectF.set(mBorderRectF.width(), mBorderRectF.height(), 0, 0);
                break;
            default:
                // Unknown values use the same endpoints as RIGHT_BOTTOM.
                mGradienRectF.set(mBorderRectF.width(), mBorderRectF.height(), 0, 0);
                break;
        }
    }


}
