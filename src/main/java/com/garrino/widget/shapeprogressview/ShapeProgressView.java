/*
 * Draws a circular or square progress indicator under an ImageView's content. A stroked outline is
 * drawn in a background color, the same outline is redrawn in the progress color through a
 * wedge-shaped clip path that sweeps clockwise from the top, and an optional filled center sits
 * inside. Construction reads styled attributes into stroke width, flags, colors and shape. Setters
 * and size changes only raise dirty flags and invalidate, and onDraw lazily rebuilds the clip
 * path, center color and drawable bounds before painting. With clipCenter set, the image content
 * is rendered offscreen and shown only inside the center shape.
 */
package com.garrino.widget.shapeprogressview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

public class ShapeProgressView extends ImageView
{
    /**
     * At this angle zero progress points the sweep ray straight up: sin(PI) is 0 and cos(PI) is -1
     * in ensureProgressClipPath.
     */
    private static final double ANGLE_OFFSET = Math.PI;
    /**
     * Fallback ring thickness in dp, used when no positive width comes from attributes.
     */
    private final int DEFAULT_PROGRESS_STROKE_WIDTH_DP = 2;
    private static final int NOT_THEMED = -1;
    private static final int DEFAULT_COLOR_PROGRESS_BACKGROUND = Color.DKGRAY;
    private static final int DEFAULT_COLOR_PROGRESS = Color.GREEN;
    private static final int DEFAULT_COLOR_CENTER_BACKGROUND = Color.GRAY;


    /**
     * Dirty flags consumed by ensureDrawableBounds, so bounds are recomputed only after a shape
     * swap or a size change.
     */
    private boolean progressBackgroundDrawableBoundHasChanged;
    private boolean centerDrawableBoundHasChanged;

    /**
     * Offscreen copy of the ImageView content, allocated in onSizeChanged only when clipCenter is
     * set, and used as a shader source in onDraw.
     */
    private Bitmap contentBitmap;
    private Paint progressBackgroundPaint;
    private Paint progressPaint;
    private Paint centerPaint;
    private Paint clipPaint;

    private int progressBackgroundColor;
    /**
     * One drawable serves the whole ring; drawProgress paints it twice per frame with different
     * paints.
     */
    private ShapeDrawable progressBackgroundDrawable;

    /**
     * Raised by setProgressColor, as progressHasChanged is by setProgress and onSizeChanged;
     * onDraw clears both after refreshing the clip path and center color.
     */
    private boolean colorHasChanged;
    private int progressColor;

    private boolean progressHasChanged;
    private int progressStrokeWidth;
    /**
     * Progress is read as a fraction of this value.
     */
    private final int MAX_PROGRESS = 100;
    private int progress = 0;

    /*
        path where the progress is shown
     */
    private Path clipProgressPath = new Path();
    /**
     * Null until the first setShape call, so initialisation always builds both drawables.
     */
    private ShapeBuilder.ShapeEnum currentShape;
    private ShapeDrawable centerDrawable;
    /**
     * Center fill while progress is below MAX_PROGRESS; at or above it the center takes the
     * progress color instead.
     */
    private int centerBackgroundColorInProgress;
    /**
     * When false, the center is never drawn and the ring is drawn even at full progress.
     */
    private boolean canShowCenter = true;
    private boolean clipCenter;

    public ShapeProgressView(Context context)
    {
        super(context);
        // Without attributes, every extract step falls back to its defaults.
        initView(null);
    }

    public ShapeProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViewWithAttrs(attrs, 0, 0);
    }

    public ShapeProgressView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViewWithAttrs(attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public ShapeProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViewWithAttrs(attrs, defStyleAttr, defStyleRes);
    }

    private void initViewWithAttrs(AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        TypedArray viewParams = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.ShapeProgressView,
                defStyleAttr,
                defStyleRes
        );
        initView(viewParams);
        // Released right after initView, since nothing keeps a reference to the TypedArray.
        viewParams.recycle();
    }

    /**
     * initiate the view
     *
     * @param viewParams
     */
    private void initView(TypedArray viewParams)
    {
        // Order matters: initPaints needs the stroke width, and centerPaint must exist before
        // initShape copies it into the center drawable.
        extractProgressWidth(viewParams);
        extractOtherParams(viewParams);

        initPaints(viewParams);
        initShape(viewParams);

        // On SDK levels above 11 the view draws into a software layer, so everything in onDraw,
        // including the path clip, is rendered in software.
        if (Build.VERSION.SDK_INT > 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * extract parameter for progressWidth, with default values
     *
     * @param viewParams
     */
    private void extractProgressWidth(TypedArray viewParams)
    {
        if (viewParams != null) {
            // A missing attribute yields -1. Odd widths are rounded down to even so the half-width
            // offset in ensureDrawableBounds is exact: 5 px becomes 4 px, and -1 becomes -2.
            progressStrokeWidth = viewParams.getDimensionPixelOffset(R.styleable.ShapeProgressView_progressStrokeWidth, -1);
            progressStrokeWidth = progressStrokeWidth % 2 == 0 ? progressStrokeWidth : progressStrokeWidth - 1;
        }

        // Missing, zero and negative values fall back to 2 dp converted to pixels. So do widths
        // rounded down to zero (1 px becomes 0) and the attribute-less constructor, where the
        // field is still 0.
        if (progressStrokeWidth <= 0) progressStrokeWidth =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        DEFAULT_PROGRESS_STROKE_WIDTH_DP,
                        getResources().getDisplayMetrics()
                );
    }

    private void extractOtherParams(TypedArray viewParams)
    {
        if (viewParams != null) {
            // Defaults: the center is shown and the content is not clipped.
            canShowCenter = viewParams.getBoolean(R.styleable.ShapeProgressView_canShowCenter, true);
            clipCenter = viewParams.getBoolean(R.styleable.ShapeProgressView_clipCenter, false);
        }
    }

    /**
     * initiate painters
     *
     * @param viewParams : current xml params
     */
    private void initPaints(TypedArray viewParams)
    {
        progressBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressBackgroundPaint.setStyle(Paint.Style.STROKE);
        progressBackgroundPaint.setStrokeWidth(progressStrokeWidth);

        // Copies the background paint, so it shares anti-aliasing, stroke style and width and
        // differs only by the color set below.
        progressPaint = new Paint(progressBackgroundPaint);
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


        extractColors(viewParams);
        progressBackgroundPaint.setColor(progressBackgroundColor);
        // Goes through the setter, which also raises colorHasChanged, so the first onDraw builds
        // the clip path and center color.
        setProgressColor(progressColor);
        centerPaint.setColor(centerBackgroundColorInProgress);
    }

    /**
     * extract all colors from xml view param, with default values
     *
     * @param viewParams
     */
    private void extractColors(TypedArray viewParams)
    {
        progressBackgroundColor = getColor(
                viewParams,
                R.styleable.ShapeProgressView_progressBackgroundColor,
                DEFAULT_COLOR_PROGRESS_BACKGROUND
        );

        progressColor = getColor(
                viewParams,
                R.styleable.ShapeProgressView_progressColor,
                DEFAULT_COLOR_PROGRESS
        );

        centerBackgroundColorInProgress = getColor(
                viewParams,
                R.styleable.ShapeProgressView_centerBackgroundColor,
                DEFAULT_COLOR_CENTER_BACKGROUND
        );
    }

    /**
     * Returns the themed color, or the default when there are no attributes or the attribute is
     * absent.
     */
    private int getColor(TypedArray viewParams, int styleableAttr, @ColorInt int defaultIfNull)
    {
        return viewParams != null ?
                viewParams.getColor(styleableAttr, defaultIfNull) :
                defaultIfNull;
    }

    private void initShape(TypedArray viewParams)
    {
        final ShapeBuilder.ShapeEnum shape = ShapeBuilder.fromViewParams(viewParams);
        setShape(shape);
    }

    private void setShape(ShapeBuilder.ShapeEnum shape)
    {
        // Skips rebuilding when the shape is unchanged.
        if (shape != currentShape) {
            this.currentShape = shape;
            // Each drawable gets its own Shape, since getShape creates a new one per call.
            setProgressBackgroundDrawable(shape.getShape());
            setCenterDrawable(shape.getShape());
            invalidate();
        }
    }

    private void setProgressBackgroundDrawable(Shape shape)
    {
        this.progressBackgroundDrawable = buildDrawable(this.progressBackgroundDrawable, shape);
        progressBackgroundDrawableBoundHasChanged = true;
    }

    private void setCenterDrawable(Shape shape)
    {
        this.centerDrawable = buildDrawable(this.centerDrawable, shape);
        // Copies centerPaint, including the in-progress color, into the drawable's own paint;
        // chooseCenterBackgroundColor later changes only that copy's color.
        this.centerDrawable.getPaint().set(this.centerPaint);
        centerDrawableBoundHasChanged = true;
    }

    private ShapeDrawable buildDrawable(ShapeDrawable currentDrawable, Shape shape)
    {
        if (currentDrawable != null) {
            // Detaches the replaced drawable so it no longer calls back into this view.
            currentDrawable.setCallback(null);
            unscheduleDrawable(currentDrawable);
        }

        ShapeDrawable newDrawable = new ShapeDrawable(shape);
        newDrawable.setCallback(this);

        return newDrawable;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size invalidates both drawable bounds and the clip path, which is built from width
        // and height.
        progressBackgroundDrawableBoundHasChanged = true;
        centerDrawableBoundHasChanged = true;
        progressHasChanged = true;
        if (clipCenter) {
            // The bitmap matches the full view size, so content drawn by super.onDraw lines up
            // with the canvas when used as a shader.
            this.contentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Rebuilds the clip path and center color only after a progress, color or size change.
        if (progressHasChanged || colorHasChanged) {
            ensureProgressClipPath();
            chooseCenterBackgroundColor();
            progressHasChanged = false;
            colorHasChanged = false;
        }
        ensureDrawableBounds();
        // Ring and center are drawn first; the image content goes on top of them.
        drawView(canvas);

        if(clipCenter) {
            //creating bitmap with ImageView content
            contentBitmap.eraseColor(Color.TRANSPARENT);
            //create canvas to draw into viewBitmap
            Canvas cacheCanvas = new Canvas(contentBitmap);
            // Renders the ImageView's normal content into the offscreen bitmap instead of onto the
            // view canvas.
            super.onDraw(cacheCanvas);

            //make create imageBitmap as shader
            clipPaint.setShader(new BitmapShader(contentBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // Bounds set by ensureDrawableBounds, already inset by the full stroke width.
            Rect centerBound = centerDrawable.getBounds();

            //draw clipPaint
            switch (currentShape)
            {
                case CIRCLE:
                    // The radius is half the center bounds width and the circle is centered on the
                    // view. The shader maps bitmap pixels one to one, so only content inside the
                    // circle appears.
                    canvas.drawCircle(
                            getWidth() / 2f,
                            getHeight() / 2f,
                            centerBound.width() / 2f,
                            clipPaint
                    );
                    break;
                case SQUARE:
                    canvas.drawRect(centerBound, clipPaint);
                    break;
                default:
                    super.onDraw(canvas);
            }
        } else {
            // Without clipCenter the whole image content is drawn over the ring and center.
            super.onDraw(canvas);
        }

    }

    /**
     * Build the shape (Droite) to show the progress
     */
    private void ensureProgressClipPath()
    {
        // The wedge runs from top center to the view center, out along the progress ray, then back
        // through corners to the top-right corner.
        clipProgressPath.reset();
        RectF pvBounds = new RectF(0, 0, getWidth(), getHeight());

        // top center point
        clipProgressPath.moveTo(pvBounds.centerX(), 0);

        //line to center
        clipProgressPath.lineTo(pvBounds.centerX(), pvBounds.centerY());

        // r line based on view angle
        double slpA = ANGLE_OFFSET - Math.toRadians((float) (360 * progress / MAX_PROGRESS));
        // The angle uses integer arithmetic: progress 33 gives 11880 / 100 = 118 degrees. For
        // progress 25, slpA = PI/2, so rx = height and ry is about 0, a ray pointing right. No
        // corner is added, and closing at the top-right covers the top-right quarter.
        float rx = (float) (pvBounds.height() * Math.sin(slpA)), ry = (float) (pvBounds.width() * Math.cos(slpA));
        clipProgressPath.rLineTo(rx, ry);

        // One or two or three corners depending on the angle
        if (1f * progress / MAX_PROGRESS > 0.75f) {
            // Each quarter passed adds one corner, appended counter-clockwise back toward the
            // top-right close point. At exactly 0.25, 0.5 or 0.75 the ray lies on the quarter line
            // itself, so the strict comparisons skip that corner.
            clipProgressPath.lineTo(pvBounds.left, pvBounds.top);
        }
        if (1f * progress / MAX_PROGRESS > 0.5f) {
            clipProgressPath.lineTo(pvBounds.left, pvBounds.bottom);
        }
        // For progress 50, slpA is 0, so the ray points straight down (ry = width), only the
        // bottom-right corner is added, and the wedge covers the right half.
        if (1f * progress / MAX_PROGRESS > 0.25f) {
            clipProgressPath.lineTo(pvBounds.right, pvBounds.bottom);
        }

        //Three point to close the form
        clipProgressPath.lineTo(pvBounds.right, pvBounds.top);
        clipProgressPath.close();
    }

    private void chooseCenterBackgroundColor()
    {
        // When the center is hidden its paint color is left untouched.
        if (canShowCenter) {
            // At MAX_PROGRESS or above the center fills with the progress color, and needProgress
            // then skips the ring.
            if (progress < MAX_PROGRESS) {
                this.centerDrawable.getPaint().setColor(centerBackgroundColorInProgress);
            } else {
                this.centerDrawable.getPaint().setColor(progressColor);
            }
        }
    }

    private void ensureDrawableBounds()
    {
        // A stroke is centered on the outline, so insetting by half its width keeps the ring
        // inside the padding. With a 4 px stroke, zero padding and a 100 px view, the ring bounds
        // are 2..98.
        int offset = progressStrokeWidth / 2;
        Rect innerPaddingRect = new Rect(
                getPaddingLeft() + offset,
                getPaddingTop() + offset,
                getRight() - getLeft() - (getPaddingRight() + offset),
                getBottom() - getTop() - (getPaddingBottom() + offset)
        );

        if (progressBackgroundDrawable != null && progressBackgroundDrawableBoundHasChanged) {
            progressBackgroundDrawable.setBounds(innerPaddingRect);
            progressBackgroundDrawableBoundHasChanged = false;
        }

        if (centerDrawable != null && centerDrawableBoundHasChanged) {
            // Insets another half stroke to the ring's inner edge, so the center fills what the
            // ring encloses: 4..96 in the example above.
            innerPaddingRect.inset(offset, offset);
            centerDrawable.setBounds(innerPaddingRect);
            centerDrawableBoundHasChanged = false;
        }
    }

    private void drawView(Canvas canvas)
    {

        canvas.save();
        if (this.needProgress()) {
            drawProgress(canvas);
        }
        if (canShowCenter) {
            drawCenter(canvas);
        }
        canvas.restore();
    }

    private boolean needProgress()
    {
        // The ring is skipped only when the center is shown and progress is complete, since the
        // filled center then replaces it.
        return !canShowCenter || progress < MAX_PROGRESS;
    }

    private void drawProgress(Canvas canvas)
    {
        // Paint.set copies the whole paint, so the one drawable is drawn first as a full outline
        // in the background color, then in the progress color limited to the wedge.
        this.progressBackgroundDrawable.getPaint().set(this.progressBackgroundPaint);
        this.progressBackgroundDrawable.draw(canvas);
        canvas.save();
        // The clip is scoped by save and restore, so the center and the image content are not
        // clipped.
        canvas.clipPath(clipProgressPath);
        this.progressBackgroundDrawable.getPaint().set(this.progressPaint);
        this.progressBackgroundDrawable.draw(canvas);
        canvas.restore();
    }

    private void drawCenter(Canvas canvas)
    {
        centerDrawable.draw(canvas);
    }

    public void setProgressColorId(@ColorRes int progressColorId)
    {
        // Resolves a color resource to an ARGB value before delegating.
        @ColorInt int color = getResources().getColor(progressColorId);
        setProgressColor(color);
    }

    public void setProgressColor(@ColorInt int progressColor)
    {
        this.progressColor = progressColor;
        // The stroke paint changes at once. colorHasChanged makes the next onDraw refresh the
        // center color, which uses progressColor at full progress.
        progressPaint.setColor(this.progressColor);
        colorHasChanged = true;
        invalidate();
    }

    public void setProgress(int progress)
    {
        // Stored as given, with no clamping; any value at or above MAX_PROGRESS counts as
        // complete.
        this.progress = progress;
        progressHasChanged = true;
        invalidate();
    }


    @Override
    protected Parcelable onSaveInstanceState()
    {
        final Parcelable superState = super.onSaveInstanceState();
        // Only progress and progress color are saved; shape, flags and the other colors come back
        // from attributes when the view is recreated.
        final SaveState state = new SaveState(superState);
        state.progress = this.progress;
        state.progressColor = this.progressColor;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // The state must be the SaveState built in onSaveInstanceState. The setters below raise
        // the dirty flags and invalidate again.
        SaveState savedState = (SaveState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.setProgress(savedState.progress);
        this.setProgressColor(savedState.progressColor);
    }

    static class SaveState extends BaseSavedState
    {
        int progress;
        int progressColor;

        public SaveState(Parcelable superState)
        {
            super(superState);
        }

        public SaveState(Parcel source)
        {
            super(source);
            // Reads fields in the order writeToParcel writes them: progress, then color.
            progress = source.readInt();
            progressColor = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeInt(progress);
            dest.writeInt(progressColor);
        }

        /**
         * Parcel uses this creator to rebuild SaveState instances from saved data.
         */
        public static final Creator<SaveState> CREATOR = new Creator<SaveState>()
        {
            @Override
            public SaveState createFromParcel(Parcel source)
            {
                return new SaveState(source);
            }

            @Override
            public SaveState[] newArray(int size)
            {
                return new SaveState[size];
            }
        };

    }


}
