/*
 * Draws a circular progress indicator: a full rim circle plus a bar arc, either in spinning mode,
 * where the arc rotates at spinSpeed while its length grows and shrinks, or in progress mode,
 * where the arc sweeps clockwise from the top toward targetAngle. Each onDraw advances the
 * animation by the time elapsed since lastTimeMillis and calls invalidate again while anything
 * still moves, so frames come only from redraws. Styled attributes set sizes, colors and speed;
 * onSizeChanged computes circleBounds through layout and configures both paints through
 * updatePaints, and setters repeat whichever step their field affects. Runtime values survive
 * recreation through WheelSavedState.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.dalvifen.dictbox.R;

public class ProgressWheel extends View {

    // Sizes (with defaults)
    private int circleRadius = 80;
    /**
     * When true, the arc fills the whole padded view instead of a centered square, so it can
     * become an oval.
     */
    private boolean linearProgress = false;

    // Paints
    private Paint barPaint = new Paint();
    /**
     * Both paints stay unconfigured until updatePaints runs, first from onSizeChanged or a setter.
     */
    private Paint rimPaint = new Paint();

    // Rectangles
    private RectF circleBounds = new RectF();

    // Animation
    // Pause in milliseconds before the arc starts growing
    private final long pauseDuration = 300;
    /**
     * Minimum sweep in degrees of the spinning arc; arcOffset adds 0 to 230 on top, so the sweep
     * ranges from 40 to 270.
     */
    private final int arcLength = 40;
    private final int startAngle = 270;

    /**
     * Uptime of the previous animation step; reset before animating so idle time is not counted as
     * one large step.
     */
    private long lastTimeMillis = 0;

    /**
     * In spinning mode the rotation of the arc's start; in progress mode the sweep currently
     * drawn, which moves toward targetAngle.
     */
    private float currentAngle = 0;
    /**
     * Progress times 360, kept between 0 and 360.
     */
    private float targetAngle = 0;

    private static final String TAG = ProgressWheel.class.getSimpleName();

    /**
     * Bar and rim widths are converted from dp to pixels before serving as defaults, while the
     * radius default of 80 stays in pixels. The numeric arguments are indices into
     * R.styleable.ProgressWheel. The array is recycled at the end and must not be used afterwards.
     */
    private void applyAttributes(TypedArray attributes) {
        // Gets the current DisplayMetrics
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        // Sizes (with defaults)
        barWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                barWidth, metrics);
        rimWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                rimWidth, metrics);
        circleRadius = (int) attributes.getDimension(6, circleRadius);
        linearProgress = attributes.getBoolean(7, false);
        barWidth = (int) attributes.getDimension(8, barWidth);
        rimWidth = (int) attributes.getDimension(3, rimWidth);
        // The attribute is in turns per second while the field holds degrees per second: the
        // default 270 is offered as 0.75, and an attribute of 1.0 gives 360.
        spinSpeed = attributes.getFloat(4, spinSpeed / 360f) * 360f;
        animationDuration = attributes.getInt(5, (int) animationDuration);
        barColor = attributes.getColor(1, barColor);
        rimColor = attributes.getColor(2, rimColor);

        // Turn on spinning mode if set
        if (attributes.getBoolean(0, false)) {
            startSpinning();
        }

        // Recycle
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the rim
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
        // Set whenever the wheel is still moving, so another frame is requested at the end.
        boolean mustInvalidate = false;

        if (spinning) {
            // Draw the spinning bar
            mustInvalidate = true;

            long deltaTime = (SystemClock.uptimeMillis() - lastTimeMillis);
            // Degrees to rotate this frame: at 270 degrees per second and 16 ms since the last
            // frame, 270 × 16 / 1000 = 4.32.
            float deltaDegrees = spinSpeed * deltaTime / 1000;
            // Runs before the rotation is added because the shrinking phase itself moves
            // currentAngle.
            updateAnimation(deltaTime);
            currentAngle += deltaDegrees;
            // Only one turn is removed, which is enough while a single frame advances less than
            // 360 degrees.
            if (currentAngle > 360) {
                currentAngle -= 360;
            }
            lastTimeMillis = SystemClock.uptimeMillis();

            // Canvas angles start at 3 o'clock, so subtracting 90 puts angle 0 at 12 o'clock.
            canvas.drawArc(circleBounds, currentAngle - 90, arcLength + arcOffset,
                            false, barPaint);
            } else {
            if (currentAngle != targetAngle) {
                mustInvalidate = true;

                // Moves toward targetAngle at spinSpeed but never past it: from 90 toward 180, 100
                // ms at 270 degrees per second gives 117. When the target lies below the current
                // angle, Math.min returns the target at once, so decreasing progress jumps instead
                // of animating.
                currentAngle = Math.min(
                        (SystemClock.uptimeMillis() - lastTimeMillis) / 1000f * spinSpeed + currentAngle,
                        targetAngle);

                lastTimeMillis = SystemClock.uptimeMillis();
            }

            // The sweep starts at 12 o'clock and runs clockwise by currentAngle degrees.
            canvas.drawArc(circleBounds, -90, currentAngle, false, barPaint);
        }

        // Keeps requesting frames while spinning or until the bar reaches its target.
        if (mustInvalidate) {
            invalidate();
        }
    }

    /**
     * Degrees per second.
     */
    private float spinSpeed = 270.0f;

    /**
     * The number of milliseconds for the animation to complete
     */
    private double animationDuration = 1000;

    /**
     * Extra sweep in degrees added to arcLength, between 0 and 230.
     */
    private float arcOffset = 0f;
    /**
     * True if the increment of the animation is progressively increasing
     */
    private boolean growing = true;
    /**
     * Milliseconds into the current grow or shrink phase.
     */
    private double animationElapsed = 0.0;

    /**
     * Milliseconds waited so far before the arc animation starts
     */
    private long waitTime = 0;
    /**
     * Pixels; converted from 5 dp in applyAttributes when attributes are present.
     */
    private int barWidth = 5;

    /**
     * Updates the growing and shrinking of the spinning arc
     *
     * @param deltaTimeInMilliSeconds update interval
     */
    private void updateAnimation(long deltaTimeInMilliSeconds) {
        // Each cycle holds a 40-degree arc for pauseDuration ms, grows it over animationDuration,
        // then shrinks it over the same time; waitTime is reset only after a shrink ends, so the
        // pause always comes before a growth.
        if (waitTime >= pauseDuration) {
            animationElapsed += deltaTimeInMilliSeconds;
            // A finished phase restarts at 0 and flips growing.
            if (animationElapsed > animationDuration) {
                animationElapsed -= animationDuration;
                animationElapsed = 0;
                if (!growing) {
                    waitTime = 0;
                }
                growing = !growing;
            }

            // Eases from 0 to 1 across the phase: elapsed 0 gives cos(π)/2 + 0.5 = 0, half the
            // duration gives 0.5, and the full duration gives 1.
            float effect = (float) Math.cos((animationElapsed / animationDuration + 1) * Math.PI)
                    / 2f + 0.5f;

        // The arc grows by at most 230 degrees
        if (growing) {
            arcOffset = effect * 230;
        } else {
            float newArcOffset = (1f - effect) * 230;
            // Advancing currentAngle by the length lost keeps the arc's leading end in place while
            // its tail catches up: that end sits at currentAngle − 90 + 40 + arcOffset, and the
            // two changes cancel.
            currentAngle += arcOffset - newArcOffset;
            arcOffset = newArcOffset;
        }
        } else {
            waitTime += deltaTimeInMilliSeconds;
        }
    }

    /**
     * Pixels; converted from 5 dp in applyAttributes when attributes are present.
     */
    private int rimWidth = 5;
    /**
     * Alpha 0, so the rim is transparent unless a color is set.
     */
    private int rimColor = 0x00FFFFFF;

    private int barColor = 0xAA000000;
    private boolean spinning = false;

    /**
     * Start the spin animation
     */
    public void startSpinning() {
        // Resets the clock so the first spinning frame does not count time spent idle.
        lastTimeMillis = SystemClock.uptimeMillis();
        spinning = true;
        invalidate();
    }

    /**
     * Set the progress to a specific value
     */
    public void setProgress(float progress) {
        // Leaving spin mode restarts the bar from an empty circle at the top.
        if (spinning) {
            currentAngle = 0;
            spinning = false;
        }

        // Values above 1 lose one whole turn, so 1.25 becomes 0.25 while exactly 1 stays a full
        // circle; negatives become 0.
        if (progress > 1)
            progress -= 1;
        else if (progress < 0)
            progress = 0;

        if (progress * 360 != targetAngle) {
            // We now virtually advance the progress one zero-point, so we don't to a
            // spining reset in front of already passed pixels of the wheel
            if (currentAngle == targetAngle) {
                lastTimeMillis = SystemClock.uptimeMillis();
            }

            // 360 is the full circle
            targetAngle = Math.min(progress * 360, 360);
            invalidate();
        }
    }
    /**
     * Set the progress to a specific value
     */
    public void setInstantProgress(float progress) {
        if (spinning) {
            currentAngle = 0;
            spinning = false;
        }

        if (progress > 1)
            progress -= 1;
        else if (progress < 0)
            progress = 0;

        if (progress * 360 != targetAngle) {
            targetAngle =  Math.min(progress * 360, 360);
            // Setting currentAngle to the target skips the animation that setProgress would run.
            currentAngle = targetAngle;
            lastTimeMillis = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The arc-length animation fields and linearProgress are not part of the saved state.
        Parcelable superState = super.onSaveInstanceState();
        WheelSavedState wss = new WheelSavedState(superState);
        // We save everything that can be changed at runtime
        wss.currentAngle = this.currentAngle;
        wss.targetAngle = this.targetAngle;
        wss.spinning = this.spinning;
        wss.spinSpeed = this.spinSpeed;
        wss.barWidth = this.barWidth;
        wss.barColor = this.barColor;
        wss.rimWidth = this.rimWidth;
        wss.rimColor = this.rimColor;
        wss.circleRadius = this.circleRadius;
        return wss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any other state type goes to the superclass untouched.
        if (!(state instanceof WheelSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        WheelSavedState wss = (WheelSavedState) state;
        super.onRestoreInstanceState(wss.getSuperState());

        this.currentAngle = wss.currentAngle;
        this.targetAngle = wss.targetAngle;
        this.spinning = wss.spinning;
        this.spinSpeed = wss.spinSpeed;
        this.barWidth = wss.barWidth;
        this.barColor = wss.barColor;
        this.rimWidth = wss.rimWidth;
        this.rimColor = wss.rimColor;
        this.circleRadius = wss.circleRadius;
        // Restarting the clock stops the first frame after restore from jumping by the time spent
        // away.
        this.lastTimeMillis = SystemClock.uptimeMillis();
    }

    public float getProgress() {
        // While spinning this returns -1; otherwise it gives the drawn angle, not the target, so
        // mid-animation at 117 degrees it reports 0.325.
        return spinning ? -1 : currentAngle / 360;
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        // Bounds are recomputed from the current size at once, and a new measure is requested
        // because the desired size depends on the radius.
        layout(getWidth(), getHeight());
        requestLayout();
        if (!spinning) {
            invalidate();
        }
    }

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        updatePaints();
        if (!spinning) {
            invalidate();
        }
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        updatePaints();
        if (!spinning) {
            invalidate();
        }
    }

    public int getRimColor() {
        return rimColor;
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
        updatePaints();
        if (!spinning) {
            invalidate();
        }
    }

    public float getSpinSpeed() {
        return spinSpeed / 360.0f;
    }

    public void setSpinSpeed(float spinSpeed) {
        // Takes turns per second and stores degrees per second; no redraw is requested, so the new
        // speed applies from the next frame drawn.
        this.spinSpeed = spinSpeed * 360.0f;
    }

    public int getRimWidth() {
        return rimWidth;
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        updatePaints();
        if (!spinning) {
            invalidate();
        }
    }

    /**
     * Fields are written and read in the same fixed order; changing one side without the other
     * misreads every later field.
     */
    static class WheelSavedState extends BaseSavedState {
        float currentAngle;

        float targetAngle;

        boolean spinning;

        float spinSpeed;

        int barWidth;

        int barColor;

        int rimWidth;

        int rimColor;

        int circleRadius;

        WheelSavedState(Parcelable superState) {
            super(superState);
        }

        private WheelSavedState(Parcel in) {
            super(in);
            this.currentAngle = in.readFloat();
            this.targetAngle = in.readFloat();
            this.spinning = in.readByte() != 0;
            this.spinSpeed = in.readFloat();
            this.barWidth = in.readInt();
            this.barColor = in.readInt();
            this.rimWidth = in.readInt();
            this.rimColor = in.readInt();
            this.circleRadius = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(this.currentAngle);
            out.writeFloat(this.targetAngle);
            // The boolean travels as a byte, 1 or 0, and is read back as nonzero.
            out.writeByte((byte) (this.spinning ? 1 : 0));
            out.writeFloat(this.spinSpeed);
            out.writeInt(this.barWidth);
            out.writeInt(this.barColor);
            out.writeInt(this.rimWidth);
            out.writeInt(this.rimColor);
            out.writeInt(this.circleRadius);
        }

        /**
         * Required by Parcelable to rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<WheelSavedState> CREATOR
                = new Parcelable.Creator<WheelSavedState>() {

            public WheelSavedState createFromParcel(Parcel in) {
                return new WheelSavedState(in);
            }

            public WheelSavedState[] newArray(int size) {
                return new WheelSavedState[size];
                }
            };
    }

    /**
     * Without attributes the widths stay at 5 raw pixels, with no dp conversion.
     */
    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The desired size is circleRadius plus padding, not twice the radius.
        final int viewWidth = circleRadius + this.getPaddingLeft()
                + this.getPaddingRight();
        final int viewHeight = circleRadius + this.getPaddingTop()
                + this.getPaddingBottom();

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(viewWidth, widthSize);
        } else {
            //Be whatever you want
            width = viewWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(viewHeight, heightSize);
        } else {
            //Be whatever you want
            height = viewHeight;
        }

        // Height takes the spec size whenever either dimension is EXACTLY, so an exact width also
        // makes the height follow its spec size rather than the desired height.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Share the dimensions
        layout(w, h);
        // Paints get their stroke widths and colors here, before the first draw after sizing.
        updatePaints();
        invalidate();
    }

    /**
     * Stroke style makes both arcs draw as rings of the given widths rather than filled wedges.
     */
    private void updatePaints() {

        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);
    }

    private void layout(int w, int h) {
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        if (!linearProgress) {

            // Example with a 200 × 200 view, no padding, radius 80 and bar width 5: size =
            // min(200, 160 − 10) = 150, the square starts at 25, and the bounds become 30 to 170
            // on both axes.
            int width = w - paddingLeft - paddingRight;
            int height = h - paddingBottom - paddingTop;

            int size = Math.min(width, height);

            // Caps the square at the diameter less one bar width on each side.
            size = Math.min(size, circleRadius * 2 - barWidth * 2);

            int left = paddingLeft + (width - size) / 2;
            int top = paddingTop + (height - size) / 2;
            int right = left + size;
            int bottom = top + size;

            // Sets the bounds of the ellipse used to draw the bar
            circleBounds = new RectF(left + barWidth, top + barWidth,
                    right - barWidth, bottom - barWidth);
        } else {
            // Sets the bounds of the ellipse used to draw the bar
            circleBounds = new RectF(paddingLeft + barWidth, paddingTop
                    + barWidth, w - paddingRight - barWidth, h - paddingBottom
                    - barWidth);

        }
    }
}
