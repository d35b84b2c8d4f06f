package com.altador.timelyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.altador.timelyview.model.NumberUtils;

/**
 * Shows HH:MM:SS. Each digit is stroked from its figure's control points, scaled to a square
 * cell; a colon, half a cell wide, sits between each pair. Before the first setTime every digit
 * is the blank figure.
 */
public class TimelyTimeView extends View {

    private final int[] digits = {-1, -1, -1, -1, -1, -1};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TimelyTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * {hours, minutes, seconds}, each shown as two digits.
     */
    public void setTime(int[] time) {
        for (int i = 0; i < 3; i++) {
            digits[i * 2] = time[i] / 10;
            digits[i * 2 + 1] = time[i] % 10;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        float cell = Math.min(width / 7f, 48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, resolveSize((int) (cell * 1.15f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Six digit cells and two half-cell colons make seven cells; figures reach a little
        // below y = 1, hence the 1.15.
        float cell = Math.min(getWidth() / 7f, getHeight() / 1.15f);
        float x = (getWidth() - cell * 7) / 2f;
        float y = (getHeight() - cell * 1.15f) / 2f;
        paint.setStrokeWidth(cell / 12f);

        for (int i = 0; i < 6; i++) {
            if (i == 2 || i == 4) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x + cell / 4f, y + cell * 0.38f, cell / 14f, paint);
                canvas.drawCircle(x + cell / 4f, y + cell * 0.78f, cell / 14f, paint);
                paint.setStyle(Paint.Style.STROKE);
                x += cell / 2f;
            }
            float[][] points = NumberUtils.getControlPointsFor(digits[i]);
            path.reset();
            path.moveTo(x + points[0][0] * cell, y + points[0][1] * cell);
            for (int j = 1; j + 2 < points.length; j += 3) {
                path.cubicTo(x + points[j][0] * cell, y + points[j][1] * cell,
                        x + points[j + 1][0] * cell, y + points[j + 1][1] * cell,
                        x + points[j + 2][0] * cell, y + points[j + 2][1] * cell);
            }
            canvas.drawPath(path, paint);
            x += cell;
        }
    }
}
