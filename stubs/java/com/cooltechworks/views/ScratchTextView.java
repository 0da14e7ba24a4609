// Stand-in for the ScratchView library: com.cooltechworks.views.ScratchTextView, a TextView whose
// text sits under a grey layer that dragging a finger clears. The cleared share of the view is
// counted on a grid of cells; each change is reported to the reveal listener, and once 70% is
// cleared (or reveal() is called) the whole layer goes and onRevealed is called once.
package com.cooltechworks.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ScratchTextView extends TextView {
    private static final int GRID = 20;
    private static final float REVEAL_SHARE = 0.7f;

    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path scratchPath = new Path();
    private final boolean[][] cleared = new boolean[GRID][GRID];
    private Bitmap layer;
    private Canvas layerCanvas;
    private int clearedCells;
    private float lastX;
    private float lastY;
    private boolean revealed;
    private IRevealListener revealListener;

    public ScratchTextView(Context context) {
        this(context, null);
    }

    public ScratchTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScratchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setRevealListener(IRevealListener listener) {
        this.revealListener = listener;
    }

    public boolean isRevealed() {
        return revealed;
    }

    /** Clears the whole layer. */
    public void reveal() {
        if (revealed) {
            return;
        }
        revealed = true;
        layer = null;
        layerCanvas = null;
        invalidate();
        if (revealListener != null) {
            revealListener.onRevealPercentChangedListener(this, 1f);
            revealListener.onRevealed(this);
        }
    }

    private float brushSize() {
        return Math.max(12f, Math.min(getWidth(), getHeight()) / 5f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && !revealed) {
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
            layerCanvas.drawColor(Color.GRAY);
            scratchPath.reset();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!revealed && layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (revealed || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scratchPath.reset();
                scratchPath.moveTo(x, y);
                scratch(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                scratchPath.lineTo(x, y);
                scratch(lastX, lastY, x, y);
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Clears the stroke from (x0, y0) to (x1, y1) and reports the cleared share. */
    private void scratch(float x0, float y0, float x1, float y1) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float brush = brushSize();
        if (layerCanvas != null) {
            erasePaint.setStrokeWidth(brush);
            layerCanvas.drawPath(scratchPath, erasePaint);
        }
        int before = clearedCells;
        float cellW = width / (float) GRID;
        float cellH = height / (float) GRID;
        float length = (float) Math.hypot(x1 - x0, y1 - y0);
        int steps = Math.max(1, (int) (length / (brush / 4f)));
        for (int s = 0; s <= steps; s++) {
            float px = x0 + (x1 - x0) * s / steps;
            float py = y0 + (y1 - y0) * s / steps;
            for (int i = 0; i < GRID; i++) {
                for (int j = 0; j < GRID; j++) {
                    if (!cleared[i][j]) {
                        float cx = (i + 0.5f) * cellW;
                        float cy = (j + 0.5f) * cellH;
                        if (Math.hypot(cx - px, cy - py) <= brush / 2f) {
                            cleared[i][j] = true;
                            clearedCells++;
                        }
                    }
                }
            }
        }
        invalidate();
        if (clearedCells != before) {
            // The library works this share out from the transparent pixels of the erased layer;
            // this stub instead counts cells of a 20 by 20 grid whose centres lie within half a
            // brush width of points at most a quarter brush apart along the stroke.
            float share = clearedCells / (float) (GRID * GRID);
            if (revealListener != null) {
                revealListener.onRevealPercentChangedListener(this, share);
            }
            // In the library the view counts as revealed only once the share reaches 1, and
            // onRevealed follows that; here reaching 70% already clears the layer through
            // reveal().
            if (share >= REVEAL_SHARE) {
                reveal();
            }
        }
    }

    public interface IRevealListener {
        void onRevealed(ScratchTextView scratchTextView);

        void onRevealPercentChangedListener(ScratchTextView scratchTextView, float percent);
    }
}
