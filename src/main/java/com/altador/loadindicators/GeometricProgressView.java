package com.altador.loadindicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.altador.R;

/**
 * Loading indicator: a ring of kites, one per angle, that makes a full turn every duration ms.
 * The kites fade from faint to full round the ring. It redraws itself on every animation frame
 * while it is drawn, so it runs only while attached and shown.
 */
public class GeometricProgressView extends View {

    private TYPE type = TYPE.KITE;
    private int numberOfAngles = 6;
    private int duration = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public GeometricProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * KITE is the only figure there is.
     */
    public void setType(TYPE type) {
        this.type = type;
        invalidate();
    }

    public void setNumberOfAngles(int numberOfAngles) {
        this.numberOfAngles = numberOfAngles;
        invalidate();
    }

    public void setDuration(int duration) {
        this.duration = duration;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy);
        float turn = 360f * (SystemClock.uptimeMillis() % duration) / duration;
        float step = 360f / numberOfAngles;

        // One kite pointing up: inner tip near the centre, wide shoulders, outer tip at the edge.
        path.reset();
        path.moveTo(cx, cy - outer * 0.25f);
        path.lineTo(cx + outer * 0.22f, cy - outer * 0.55f);
        path.lineTo(cx, cy - outer);
        path.lineTo(cx - outer * 0.22f, cy - outer * 0.55f);
        path.close();

        for (int i = 0; i < numberOfAngles; i++) {
            paint.setAlpha(255 * (i + 1) / numberOfAngles);
            canvas.save();
            canvas.rotate(turn + i * step, cx, cy);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
        postInvalidateOnAnimation();
    }
}
