package com.dordelor.ads.interactive.ScratchCard;

import com.dordelor.ads.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;
import androidx.core.content.ContextCompat;



import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


/**
 * A view with a scratchable cover. Touch strokes erase an off-screen mask bitmap with a
 * {@link PorterDuff.Mode#CLEAR} brush; after each stroke the revealed share of the mask is
 * computed on a single background thread and reported to the {@link RevealListener}.
 *
 * @see BitmapUtils
 * @see RevealListener
 */
public class ScratchView extends View {

    // ===== Android-specific View fields =====

    /** Paint used for drawing a transparent shade rect onto the mask. */
    private Paint shadePaint;

    /** The generated cover bitmap wrapped in a BitmapDrawable. */
    private BitmapDrawable coverDrawable;

    // ===== Offscreen mask =====

    /** The offscreen Bitmap whose pixels represent the “covered” vs. “erased” areas. */
    private Bitmap maskBitmap;

    Bitmap backgroundBitmap;

    /** Canvas tied to maskBitmap, used to draw the coverDrawable and erase strokes. */
    private Canvas maskCanvas;

    // ===== Painting state =====

    /** Paint used for drawing maskBitmap onto the main canvas. */
    private Paint bitmapPaint;

    /** Path for the current “eraser” stroke. */
    private Path strokePath;

    /** Paint with {@link PorterDuff.Mode#CLEAR} to erase portions of maskBitmap. */
    private Paint strokePaint;

    /** Last recorded touch X for quadTo smoothing. */
    private float lastTouchX;

    /** Last recorded touch Y for quadTo smoothing. */
    private float lastTouchY;

    /** Path representing the circular brush region at the last touch point. */
    private Path brushPath;

    // ===== Listener & state =====

    private RevealListener revealListener;

    /** Percentage of the mask that has become “revealed”. */
    private float revealPercent;

    private Context context;

    /**
     * A single worker runs reveal measurements one at a time, in the order they were scheduled.
     */
    ExecutorService worker = Executors.newSingleThreadExecutor();

    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Count of queued or running reveal checks. It is incremented on the main thread and
     * decremented on the main thread once a check finishes.
     */
    private int pendingCount = 0;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Queues a reveal measurement after each committed stroke. When two are already pending, the
     * request is dropped and the next committed stroke schedules again.
     */
    private void scheduleRevealCheck() {
        // 1. Don’t schedule if already marked revealed or no listener
        if (isRevealed() || revealListener == null) {
            return;
        }

        // Bounds always start at 0,0 and span the whole view, so the whole mask is measured.
        int[] bounds = getViewBounds();
        int left = bounds[0];
        int top = bounds[1];
        int width = bounds[2] - bounds[0];
        int height = bounds[3] - bounds[1];

        // 2. If more than one check is pending, skip this one
        if (pendingCount > 1) {
            Log.d("Captcha", "Count greater than 1");
            return;
        }

        pendingCount++;

        worker.execute(() -> computeRevealPercent(left, top, width, height));
    }

    /**
     * Runs on the main thread once a measurement finishes, so the listener hears it there. Nothing
     * changes once the 0.9 threshold is reached, so the final value sticks.
     */
    private void updateRevealPercent(float r) {
        if(isRevealed()) return;

        float prev = revealPercent;
        revealPercent = r;

        if (prev != r) {
            revealListener.onRevealProgress(this, r);
        }

        if (isRevealed()) {
            revealListener.onRevealComplete(this);
        }
    }

    /**
     * Runs on the worker thread; listener callbacks are posted to the main thread. If
     * measuring throws, the percent is reset to 0 and the error is rethrown, ending that task.
     */
    private void computeRevealPercent(int left, int top, int width, int height) {
        // ---- Background Thread (Single Worker) ----
        float r;
        try {
            // Extract the relevant sub-bitmap directly
            Bitmap sub = Bitmap.createBitmap(
                    maskBitmap,
                    left,
                    top,
                    width,
                    height
            );

            // Compute reveal percentage over only this region
            r = BitmapUtils.getTransparentFraction(sub);

        } catch (Throwable ex) {
            mainHandler.post(() -> {
                pendingCount--;
                // If computation fails, reset to zero
                updateRevealPercent(0f);
            });
            throw ex;
        }

        mainHandler.post(() -> {
            pendingCount--;
            updateRevealPercent(r);
        });
    }

    /**
     * Size comes from dimension resources, not from the view; onSizeChanged stretches the result
     * to the view. The diagonal gradient runs from coverColors[1] blended 40% toward R.color.c,
     * to coverColors[0].
     */
    private Bitmap createCoverBitmap(String[] coverColors) {
        int width = context.getResources().getDimensionPixelSize(R.dimen.d);
        int height = context.getResources().getDimensionPixelSize(R.dimen.f);

        // Parse the colors
        int colorBase = Color.parseColor(coverColors[1]);

        int colorBlend = context.getResources().getColor(R.color.c);
        float factor = 0.4f;

        // Each channel becomes 60% base plus 40% blend. For example, red 200 blended with red 100
        // gives 160.
        int mixedColor = ColorUtils.blendARGB(colorBase, colorBlend, factor);

        int startColor = mixedColor;
        int endColor   = Color.parseColor(coverColors[0]);

        // Create LinearGradient shader
        Shader shader = new LinearGradient(0, 0, width, height,
                startColor, endColor, Shader.TileMode.CLAMP);

        // Apply gradient shader to paint
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setShader(shader);

        int cornerRadiusPx = context.getResources().getDimensionPixelSize(R.dimen.h);

        // Create bitmap and canvas
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Fill the bitmap with the gradient
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, 0, 0, paint);

        // decodeResource returns null for resources it cannot decode, such as vector or shape
        // drawables. In that case the drawable is rendered into a bitmap instead.
        Bitmap overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.g);
        if (overlayBitmap == null) {
            overlayBitmap = drawableToBitmap(ContextCompat.getDrawable(getContext(), R.drawable.g));
        }

        // Calculate the center position for the overlay
        float left = (canvas.getWidth() - overlayBitmap.getWidth()) / 2f;
        float top = (canvas.getHeight() - overlayBitmap.getHeight()) / 2f;

        // Draw the overlay bitmap in the center
        canvas.drawBitmap(overlayBitmap, left, top, paint);

        return bitmap;

    }

    private void initPaints() {
        brushPath = new Path();

        // Initialize Paint for the erasing stroke
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.BEVEL);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setStrokeWidth(150);

        // Paint used for drawing the shade rect onto the mask canvas
        shadePaint = new Paint();

        // Path for tracking touch moves (quadratic smoothing)
        strokePath = new Path();

        // Paint for drawing maskBitmap onto the main canvas
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    /**
     * Bakes the current path into the mask and restarts it at the last touch point so the next
     * segment joins on. Each commit schedules a reveal check, so measuring happens during
     * scratching, not only on lift.
     */
    private void commitStroke() {
        // finalize the path at last touch
        strokePath.lineTo(lastTouchX, lastTouchY);

        // draw the final path onto the mask
        maskCanvas.drawPath(strokePath, strokePaint);

        // clear paths for next stroke
        brushPath.reset();
        strokePath.reset();

        strokePath.moveTo(lastTouchX, lastTouchY);

        scheduleRevealCheck();
    }

    /**
     * Convert a Drawable into a Bitmap.
     * <p>
     * @param drawable the original Drawable (could be GradientDrawable, ShapeDrawable, etc.)
     * @return a Bitmap containing the drawable pixels, or 1×1 placeholder if drawable has no intrinsic size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // If already a BitmapDrawable, return its bitmap directly
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            if (bmpDrawable.getBitmap() != null) {
                return bmpDrawable.getBitmap();
            }
        }

        int gradientColorStart = Color.parseColor("#9428BA");
        int gradientColorEnd = Color.parseColor("#471259");
        int[] gradientColors = {gradientColorStart, gradientColorEnd};

        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                gradientColors);

        float cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.e); // in pixels
        gradient.setCornerRadius(cornerRadius);

        Bitmap bitmap;
        // Drawables without an intrinsic size report 0 or -1, so a 1×1 bitmap is used instead.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );
        } else {
            // Fallback to a 1×1 placeholder if drawable has no intrinsic size
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Sets two cover-colors for the background gradient. Builds a linear-gradient cover
     * Bitmap from them and wraps that Bitmap in a BitmapDrawable.
     *
     * @param coverColors Array of two hex-strings (e.g. {"#FF5722", "#FF8A65"}).
     */
    public void setCoverColors(String[] coverColors) {
        // Must be called before the view is first sized, because onSizeChanged draws
        // coverDrawable. The activity calls it in onCreate.
        backgroundBitmap = createCoverBitmap(coverColors);

        int drawPixelWidth = backgroundBitmap.getWidth();
        int drawPixelHeight = backgroundBitmap.getHeight();

        backgroundBitmap = Bitmap.createScaledBitmap(
                backgroundBitmap,
                drawPixelWidth,
                drawPixelHeight,
                false
        );

        coverDrawable = new BitmapDrawable(
                getResources(),
                backgroundBitmap
        );

        coverDrawable.setTileModeXY(
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP
        );
    }

    public float getRevealPercent() {
        return revealPercent;
    }

    public int[] getViewBounds() {
        return new int[] {0, 0, getWidth(), getHeight()};
    }

    /**
     * revealPercent is a fraction from 0 to 1, so this threshold means 90%. The activity compares
     * the same value against 0.2 and 1.
     */
    public boolean isRevealed() {
        return revealPercent >= 0.9;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(maskBitmap, 0f, 0f, bitmapPaint);
        canvas.drawPath(strokePath, strokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // The mask is rebuilt on every size change, which drops all earlier strokes. The cover is
        // redrawn stretched to the full view.
        maskBitmap = Bitmap.createBitmap(
                getWidth(),
                getHeight(),
                Bitmap.Config.ARGB_8888
        );

        maskCanvas = new Canvas(maskBitmap);

        Rect viewRect = new Rect(0, 0, getWidth(), getHeight());

        coverDrawable.setBounds(viewRect);

        int shadeColorStart = Color.parseColor("#00000000"); // transparent
        int shadeColorEnd   = Color.parseColor("#00000000");
        Shader shadeShader = new LinearGradient(
                0f, 0f, 0f, getHeight(),
                shadeColorStart, shadeColorEnd,
                Shader.TileMode.MIRROR
        );

        shadePaint.setShader(shadeShader);

        maskCanvas.drawRect(viewRect, shadePaint);
        coverDrawable.draw(maskCanvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                moveStroke(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                endStroke();
                invalidate();
                break;
        }
        // Consumes every event so MOVE and UP keep arriving after DOWN.
        return true;
    }

    public void setRevealListener(RevealListener revealListener) {
        this.revealListener = revealListener;
    }

    private void moveStroke(float x, float y) {
        float dx = Math.abs(x - lastTouchX);
        float dy = Math.abs(y - lastTouchY);
        // Moves under 4 px on both axes are ignored. Otherwise quadTo uses the last point as
        // control and the midpoint as end. For example, last (100,100) and new (110,104) end at
        // (105,102).
        if(dx >= 4 || dy >= 4) {
            strokePath.quadTo(lastTouchX, lastTouchY, (x + lastTouchX) / 2, (y + lastTouchY) / 2);

            lastTouchX=x;
            lastTouchY=y;

            commitStroke();
        }

        brushPath.reset();

        brushPath.addCircle(lastTouchX, lastTouchY, 30, Path.Direction.CW);
    }

    private void startStroke(final float x, float y) {
        strokePath.reset();
        strokePath.moveTo(x, y);
        lastTouchX=x;
        lastTouchY=y;
    }

    private void endStroke() {
        commitStroke();
    }
}
