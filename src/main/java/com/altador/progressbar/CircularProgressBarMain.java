package com.altador.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.altador.Utils;

/**
 * A ring filled clockwise from the top for progress/max, in the title colour over a faint track,
 * with the title in its centre. The subtitle setters are kept for the callers, but no caller gives
 * a subtitle text, so only the title shows.
 */
public class CircularProgressBarMain extends ProgressBar {

    private String title = "";
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularProgressBarMain(Context context, AttributeSet attrs) {
        // The horizontal style makes it determinate, so setProgress is not ignored.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        trackPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTypeface(Utils.font);
        subTitlePaint.setTextAlign(Paint.Align.CENTER);
        setTitleColor(Color.BLACK);
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void setTitleColor(int color) {
        titlePaint.setColor(color);
        arcPaint.setColor(color);
        trackPaint.setColor(color);
        trackPaint.setAlpha(40);
        invalidate();
    }

    public void setSubTitleColor(int color) {
        subTitlePaint.setColor(color);
    }

    /**
     * In pixels.
     */
    public void setTitleSize(int size) {
        titlePaint.setTextSize(size);
        invalidate();
    }

    /**
     * In pixels.
     */
    public void setSubTitleSize(int size) {
        subTitlePaint.setTextSize(size);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = (size - stroke) / 2f;
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawOval(oval, trackPaint);
        if (getMax() > 0 && getProgress() > 0) {
            canvas.drawArc(oval, -90, 360f * getProgress() / getMax(), false, arcPaint);
        }
        float baseline = cy - (titlePaint.descent() + titlePaint.ascent()) / 2f;
        canvas.drawText(title, cx, baseline, titlePaint);
    }
}
