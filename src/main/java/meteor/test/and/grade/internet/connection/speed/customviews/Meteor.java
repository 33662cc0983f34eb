/*
 * Draws an outlined circle pinned to one end of the view, with five lines streaming out of it
 * whose lengths animate toward random targets while the view runs. The constructor reads the
 * colors and anchor position from styled attributes. onMeasure derives the circle radius (margin)
 * and rebuilds the gradient shader, and onDraw places the circle and lines from width, height,
 * margin and the lengths array. setValue turns an integer level into the target range, offset and
 * period. start posts spawnRunnable, which reschedules itself and launches one ValueAnimator per
 * line each period, but only once the view is measured and range is at least 1; animateColor
 * separately fades the colors feeding the shader and the circle outline.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import colors.ArgbEvaluator;

import listeners.MeteorUpdateListener;

import java.util.Random;

import resources.StyleableIds;

public class Meteor extends View {
    public Paint strokePaint;
    public Paint fillPaint;
    /**
     * Line thickness for fillPaint, in dp until the constructor multiplies it by display density;
     * in edit mode it stays unscaled.
     */
    public float lineWidth = 2.5f;
    /**
     * Current length in pixels of each of the five lines; onDraw uses indices 0 and 4 for the edge
     * lines and 1 to 3 for the lines leaving the circle, and spawnRunnable animates each index
     * from its present value.
     */
    public float[] lengths = new float[5];
    public Position position = Position.TOP;
    public int color = 0;
    public int gradientColor = 0;
    public int defaultColor = Color.WHITE;
    public int defaultGradientColor = Color.BLUE;
    public int backgroundColor = 0;
    /**
     * Scratch coordinates that onDraw reuses for each line's anchor point.
     */
    public float startX, startY;
    /**
     * Circle outline thickness, scaled from dp to px in the constructor; onMeasure subtracts half
     * of it from the radius so the outline fits inside the short side.
     */
    public float strokeWidth = 6;
    public int colorAnimationTime = 900;
    /**
     * Milliseconds for each line animation and also the gap between spawnRunnable rounds; setValue
     * recomputes it.
     */
    public int duration = 500;
    public int height = 0;
    public int width = 0;
    public Random random = new Random();
    /**
     * Circle radius, set by onMeasure.
     */
    public float margin = 0;
    /**
     * Span and lower bound of the random line targets, both set by setValue; a range below 1 means
     * no line animations are started.
     */
    public int range = 0;
    public int offset = 0;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the view.
     */
    public Handler handler = new Handler();
    /**
     * True while spawnRunnable is scheduled; start and stop use it so that only one chain of posts
     * exists.
     */
    public boolean running = false;
    public Interpolator interpolator;

    public Meteor(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            Resources.Theme theme = context.getTheme();
            // Attribute indices read below: 0 is the gradient color, 1 the main color, 2 the
            // position integer.
            TypedArray styledAttributes = theme.obtainStyledAttributes(attrs, StyleableIds.METEOR, 0, 0);

            try {
                color = styledAttributes.getColor(1, defaultColor);
                gradientColor = styledAttributes.getColor(0, defaultGradientColor);
                strokeWidth *= context.getResources().getDisplayMetrics().density;
                lineWidth *= context.getResources().getDisplayMetrics().density;
                // Only a plain ColorDrawable background is captured for onDraw to repaint with
                // drawColor; any other background leaves backgroundColor at 0.
                Drawable background = getBackground();
                if (background instanceof ColorDrawable) {
                    backgroundColor = ((ColorDrawable) background).getColor();
                }
                setPosition(styledAttributes.getInteger(2, 0));
            } finally {
                // Recycled in finally so the TypedArray is released even if a read throws.
                styledAttributes.recycle();
            }
        }

        // Paints are built outside the edit-mode check so preview rendering still has them; the
        // shader set by updateShader, first called from onMeasure, takes over from this white.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(lineWidth);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(color);

        // Seeds each line with a random starting length of 0 to 249 pixels, so the first frames
        // are uneven.
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = random.nextInt(250);
        }

        // The cubic accelerate resource is loaded only on Lollipop and later; older versions fall
        // back to a plain AccelerateInterpolator.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_cubic);
        }else{
            interpolator = new AccelerateInterpolator();
        }
    }

    /**
     * Builds a diagonal gradient from color to gradientColor sized to the current width and
     * height, so it must be rebuilt after measuring or any color change. TOP and LEFT share one
     * direction, BOTTOM starts at the lower-left corner and RIGHT at the upper-right, and CLAMP
     * holds the end colors beyond the box.
     */
    private Shader getShader() {
        Shader shader;
        switch (position) {
            case TOP: {
                shader = new LinearGradient(0, 0, width, height, color, gradientColor, Shader.TileMode.CLAMP);
                break;
            }
            case BOTTOM: {
                shader = new LinearGradient(0, height, width, 0, color, gradientColor, Shader.TileMode.CLAMP);
                break;
            }
            case LEFT: {
                shader = new LinearGradient(0, 0, width, height, color, gradientColor, Shader.TileMode.CLAMP);
                break;
            }
            case RIGHT: {
                shader = new LinearGradient(width, 0, 0, height, color, gradientColor, Shader.TileMode.CLAMP);
                break;
            }
            default: {
                throw new IllegalArgumentException("Position wrong");
            }
        }

        return shader;
    }

    /**
     * Maps the attribute integer to a Position using the same numbers as Position.value; 0 and any
     * unknown value give TOP.
     */
    private void setPosition(int position) {
        switch (position) {
            case 1: {
                this.position = Position.BOTTOM;
                break;
            }
            case 2: {
                this.position = Position.RIGHT;
                break;
            }
            case 3: {
                this.position = Position.LEFT;
                break;
            }
            default: {
                this.position = Position.TOP;
                break;
            }
        }
    }

    /**
     * Runs a fraction from 0 to 1 over colorAnimationTime. Each frame it sets both color and
     * gradientColor to what the evaluator, built from the current color and toColor, yields, then
     * rebuilds the shader. Because both fields get the same value, the gradient shows one color
     * from then on. The circle outline picks up the change on the next onDraw.
     */
    public final void animateColor(int toColor) {
        final ArgbEvaluator evaluator = new ArgbEvaluator(color, toColor);
        ValueAnimator colorAnimation = ValueAnimator.ofFloat(0, 1);
        colorAnimation.setDuration(colorAnimationTime);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                color = evaluator.evaluate(animator.getAnimatedFraction());
                gradientColor = evaluator.evaluate(animator.getAnimatedFraction());
                updateShader();
            }

        });
        colorAnimation.start();
    }

    /**
     * Swaps in a fresh shader on fillPaint without invalidating, so the change appears on the next
     * redraw.
     */
    public final void updateShader() {
        Shader shader = getShader();
        fillPaint.setShader(shader);
    }

    public void setColor(int color) {
        this.color = color;
        updateShader();
    }

    public void setGradientColor(int color) {
        this.gradientColor = color;
        updateShader();
    }

    /**
     * Calling stop first clears any scheduled round, so repeated start calls never stack two spawn
     * chains.
     */
    public final void start() {
        stop();
        if (handler != null && !running) {
            running = true;
            handler.post(spawnRunnable);
        }
    }

    /**
     * Only removes pending posts; line animators already started run to their end.
     */
    public final void stop() {
        if (handler != null && running && spawnRunnable != null) {
            running = false;
            handler.removeCallbacks(spawnRunnable);
        }
    }

    public Runnable spawnRunnable = new Runnable() {
        @Override
        public final void run() {
            // Until onMeasure has set a size, this polls every 100 ms instead of animating.
            if (height != 0 && width != 0) {
                // Random.nextInt needs a positive bound, so a range of 0 or less, as after
                // setValue(0), skips the round but still reschedules.
                if (range >= 1) {
                    for (int i = 0; i < lengths.length; i++) {
                        // The target lies in [offset, offset + range - 1]; with offset 88 and
                        // range 712 that is 88 to 799 pixels.
                        int rand = random.nextInt(range) + offset;
                        ValueAnimator animation = ValueAnimator.ofFloat(lengths[i], rand);
                        animation.setDuration(duration);
                        animation.setInterpolator(interpolator);
                        // The listener gets the view and index i, tying this animator to a single
                        // line.
                        animation.addUpdateListener(new MeteorUpdateListener(Meteor.this, i));
                        animation.start();
                    }
                }

                // The next round starts after duration, the same span as the animators just
                // started, so each line begins a new move roughly as its previous one ends.
                handler.postDelayed(this, duration);
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // There is nothing to lay out before onMeasure sets the size.
        if (height == 0 || width == 0) return;
        canvas.drawColor(backgroundColor);
        // A wide view lays out horizontally: LEFT anchors the circle at the left end with lines
        // growing right, and every other position anchors it at the right end with lines growing
        // left.
        if (width > height) {
            if (position == Position.LEFT) {
                // The first line runs along the top edge, starting just right of the left border.
                startX = margin;
                startY = fillPaint.getStrokeWidth();
                canvas.drawLine(startX + fillPaint.getStrokeWidth() * 1.5f, StrokeInsets.inset(fillPaint, 2f, startY), startX + fillPaint.getStrokeWidth() + lengths[0], StrokeInsets.inset(fillPaint, 2f, startY), fillPaint);

                startX = (float) (height / 2 + margin * Math.cos(Math.toRadians(0)));
                startY = (float) (height / 2 + margin * Math.sin(Math.toRadians(0)));

                canvas.drawLine(startX,
                        startY,
                        startX + lengths[1],
                        startY, fillPaint);

                startX = (float) (height / 2 + margin * Math.cos(Math.toRadians(34)));
                startY = (float) (height / 2 + margin * Math.sin(Math.toRadians(34)));

                canvas.drawLine(startX,
                        startY,
                        startX + lengths[2],
                        startY, fillPaint);

                // -34° mirrors the previous point above the center, at about (86.5, 25.4).
                startX = (float) (height / 2 + margin * Math.cos(Math.toRadians(-34)));
                startY = (float) (height / 2 + margin * Math.sin(Math.toRadians(-34)));
                canvas.drawLine(startX,
                        startY,
                        startX + lengths[3],
                        startY, fillPaint);

                // The last line runs along the bottom edge.
                startX = margin;
                startY = height - fillPaint.getStrokeWidth();
                canvas.drawLine(startX + fillPaint.getStrokeWidth() * 1.5f, startY + fillPaint.getStrokeWidth() / 2, startX + fillPaint.getStrokeWidth() + lengths[4], startY + fillPaint.getStrokeWidth() / 2, fillPaint);
                // The outline color is reapplied on every draw so that setColor and animateColor
                // reach the circle.
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                canvas.drawCircle(margin + strokePaint.getStrokeWidth() / 2, height / 2, margin, strokePaint);
            } else {
                // Mirror of the LEFT layout: x is measured back from the right edge, and lines
                // extend by subtracting their lengths.
                startX = StrokeInsets.inset(fillPaint, 2f, width - margin);
                startY = 0 + fillPaint.getStrokeWidth() / 2;

                canvas.drawLine(startX, startY, startX - lengths[0], startY, fillPaint);

                // width - height/2 is the circle center's x, so the 0° point is the circle's
                // leftmost rim point.
                startX = (float) (width - height / 2 - margin * Math.cos(Math.toRadians(0)));
                startY = (float) (height / 2 + margin * Math.sin(Math.toRadians(0)));

                canvas.drawLine(startX,
                        startY,
                        startX - lengths[1],
                        startY, fillPaint);

                startX = (float) (width - height / 2 - margin * Math.cos(Math.toRadians(-34)));
                startY = (float) (height / 2 + margin * Math.sin(Math.toRadians(-34)));

                canvas.drawLine(startX,
                        startY,
                        startX - lengths[2],
                        startY, fillPaint);

                startX = (float) (width - height / 2 - margin * Math.cos(Math.toRadians(34)));
                startY = (float) (height / 2 + margin * Math.sin(Math.toRadians(34)));
                canvas.drawLine(startX,
                        startY,
                        startX - lengths[3],
                        startY, fillPaint);

                startX = StrokeInsets.inset(fillPaint, 2f, width - margin);
                startY = height - fillPaint.getStrokeWidth();

                canvas.drawLine(startX, startY + fillPaint.getStrokeWidth() / 2, startX - lengths[4], startY + fillPaint.getStrokeWidth() / 2, fillPaint);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                canvas.drawCircle(StrokeInsets.inset(strokePaint, 2f, width - margin), height / 2, margin, strokePaint);
            }
        } else {
            // A tall or square view lays out vertically: TOP anchors the circle at the top with
            // lines growing down, and any other position anchors it at the bottom with lines
            // growing up.
            if (position == Position.TOP) {
                startX = 0;
                startY = width / 2;
                // The left edge line starts at the circle center's height, y = width/2.
                canvas.drawLine(startX + fillPaint.getStrokeWidth() / 2, StrokeInsets.inset(fillPaint, 4f, startY), startX + fillPaint.getStrokeWidth() / 2, StrokeInsets.inset(fillPaint, 4f, startY) + lengths[0], fillPaint);

                // The points at 90°, 57.5° and 122.5° sit on the lower half of the circle centered
                // at (width/2, width/2): straight below, lower right and lower left. With width
                // 100 and margin 44, the 90° point is (50, 94).
                startX = (float) (width / 2 + margin * Math.cos(Math.toRadians(90)));
                startY = (float) (width / 2 + margin * Math.sin(Math.toRadians(90)));

                canvas.drawLine(startX,
                        StrokeInsets.inset(fillPaint, 4f, startY),
                        startX,
                        StrokeInsets.inset(fillPaint, 4f, startY) + lengths[1], fillPaint);

                startX = (float) (width / 2 + margin * Math.cos(Math.toRadians(57.5)));
                startY = (float) (width / 2 + margin * Math.sin(Math.toRadians(57.5)));

                canvas.drawLine(startX,
                        StrokeInsets.inset(fillPaint, 4f, startY),
                        startX,
                        StrokeInsets.inset(fillPaint, 4f, startY) + lengths[2], fillPaint);

                startX = (float) (width / 2 + margin * Math.cos(Math.toRadians(122.5)));
                startY = (float) (width / 2 + margin * Math.sin(Math.toRadians(122.5)));
                canvas.drawLine(startX,
                        StrokeInsets.inset(fillPaint, 4f, startY),
                        startX,
                        StrokeInsets.inset(fillPaint, 4f, startY) + lengths[3], fillPaint);

                // The right edge line also starts at the center's height, since sin(0) is 0.
                startX = width - fillPaint.getStrokeWidth();
                startY = (float) (width / 2 + margin * Math.sin(Math.toRadians(0)));
                canvas.drawLine(startX + fillPaint.getStrokeWidth() / 2, StrokeInsets.inset(fillPaint, 4f, startY), startX + fillPaint.getStrokeWidth() / 2, StrokeInsets.inset(fillPaint, 4f, startY) + lengths[4], fillPaint);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                canvas.drawCircle(width / 2, margin + strokePaint.getStrokeWidth() / 2, margin, strokePaint);
            } else {
                // Vertical mirror of TOP: each y is height minus the TOP value, and lines grow
                // upward.
                startX = 0;
                startY = height - width / 2;
                canvas.drawLine(startX + fillPaint.getStrokeWidth() / 2, StrokeInsets.inset(fillPaint, 4f, startY), startX + fillPaint.getStrokeWidth() / 2, StrokeInsets.inset(fillPaint, 4f, startY) - lengths[0], fillPaint);

                startX = (float) (width / 2 + margin * Math.cos(Math.toRadians(90)));
                startY = (float) (width / 2 + margin * Math.sin(Math.toRadians(90)));

                canvas.drawLine(startX,
                        StrokeInsets.inset(fillPaint, 4f, height - startY),
                        startX,
                        StrokeInsets.inset(fillPaint, 4f, height - startY) - lengths[1], fillPaint);

                startX = (float) (width / 2 + margin * Math.cos(Math.toRadians(57.5)));
                startY = (float) (width / 2 + margin * Math.sin(Math.toRadians(57.5)));

                canvas.drawLine(startX,
                        StrokeInsets.inset(fillPaint, 4f, height - startY),
                        startX,
                        StrokeInsets.inset(fillPaint, 4f, height - startY) - lengths[2], fillPaint);

                startX = (float) (width / 2 + margin * Math.cos(Math.toRadians(122.5)));
                startY = (float) (width / 2 + margin * Math.sin(Math.toRadians(122.5)));
                canvas.drawLine(startX,
                        StrokeInsets.inset(fillPaint, 4f, height - startY),
                        startX,
                        StrokeInsets.inset(fillPaint, 4f, height - startY) - lengths[3], fillPaint);

                startX = width - fillPaint.getStrokeWidth();
                startY = (float) (width / 2 + margin * Math.sin(Math.toRadians(0)));
                canvas.drawLine(startX + fillPaint.getStrokeWidth() / 2, StrokeInsets.inset(fillPaint, 4f, height - startY), startX + fillPaint.getStrokeWidth() / 2, StrokeInsets.inset(fillPaint, 4f, height - startY) - lengths[4], fillPaint);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                canvas.drawCircle(width / 2, StrokeInsets.inset(strokePaint, 2f, height - margin), margin, strokePaint);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The fields take the raw spec sizes, whatever mode the parent passed.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // super.onMeasure records its own measured dimension after this, replacing the one just
        // set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // margin becomes the circle radius: half the shorter side less half the stroke, so the
        // outline's outer edge touches both long edges. Height 100 and strokeWidth 12 give 50 - 6
        // = 44.
        if (width > height) {
            margin = height / 2 - strokeWidth / 2f;
        } else {
            margin = width / 2 - strokeWidth / 2f;
        }

        // A size change alters the gradient box, so the shader is rebuilt before redrawing.
        updateShader();
        invalidate();
    }

    /**
     * Turns a level into animation parameters and is ignored until the view is measured. duration
     * is 200 ms at level 0 and 100 ms at level 1. offset is the circle diameter, so targets start
     * past the circle, and range reaches up to 80% of the long side, scaled by the level. With
     * width 1000, height 100 and margin 44, offset is 88, max 800, and range 712 at level 1. When
     * max does not exceed offset, range is not positive and no line animations start.
     */
    public void setValue(int value) {
        if (height == 0 || width == 0) return;
        if (value < 0) {
            value = 0;
        }
        duration = 200 - value * 100;
        offset = (int) (margin * 2);
        int max = (int) (Math.max(width, height) * 0.8f);
        range = (max - offset) * value;
    }

    /**
     * Sets the color animation time
     */
    public void setColorAnimationTime(int colorAnimationTime) {
        // Read when animateColor builds its animator, so only later calls use the new time.
        this.colorAnimationTime = colorAnimationTime;
    }

    /**
     * Each constant's value equals the integer that setPosition maps to it.
     */
    public enum Position {
        TOP(0),
        BOTTOM(1),
        RIGHT(2),
        LEFT(3);

        private int value;

        Position(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
