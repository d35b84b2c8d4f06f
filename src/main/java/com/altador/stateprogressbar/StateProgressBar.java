/*
 * Draws one numbered circle per state, from 1 to maxState, spread evenly across the padded width
 * and joined by line segments, with an optional description under each circle. The three setters
 * store their value and invalidate, so onDraw always reads the latest currentState, maxState and
 * descriptions. onMeasure takes the height from the circle radius and the description font, while
 * onDraw splits the width into equal cells and centres each circle in its cell. Both colours and
 * the sizes are read from resources once, in the constructor.
 */
package com.altador.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.altador.R;
import com.altador.stateprogressbar.utils.FontManager;

/**
 * Numbered circles on a line, one per state up to the max state. States up to the current one are
 * filled, the current one also gets a ring round it, and each circle has its description under it.
 */
public class StateProgressBar extends View {

    /**
     * The setters add one to the ordinal, so ONE is state 1 and SEVEN is state 7.
     */
    public enum StateNumber {
        ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN
    }

    /**
     * Entry i-1 labels state i. States with no entry get no text, and entries past maxState are
     * not drawn.
     */
    private String[] descriptions = new String[0];
    /**
     * Both are 1-based and neither is checked against the other; a current state above maxState
     * fills every circle shown and rings none.
     */
    private int currentState = 1;
    private int maxState = 1;
    private final int doneColor;
    private final int todoColor;
    /**
     * 12dp in pixels, for example 24 px at density 2. The ring, the line position and the text
     * position are all derived from it.
     */
    private final float radius;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        doneColor = ContextCompat.getColor(context, R.color.colorPrimary);
        todoColor = ContextCompat.getColor(context, R.color.uncompleted_text_color);
        radius = 12 * density;
        linePaint.setStrokeWidth(3 * density);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(12 * scaled);
        descriptionPaint.setTextAlign(Paint.Align.CENTER);
        descriptionPaint.setTextSize(12 * scaled);
        descriptionPaint.setTypeface(FontManager.getTypeface(context));
    }

    public void setStateDescriptionData(String[] descriptions) {
        this.descriptions = descriptions;
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber state) {
        currentState = state.ordinal() + 1;
        invalidate();
    }

    public void setMaxStateNumber(StateNumber state) {
        maxState = state.ordinal() + 1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = descriptionPaint.getFontMetrics();
        // Padding plus three radii plus one description line. The circle centre sits at 1.4 radii
        // and the ring's outer edge at 1.35 radii from it, so the ring starts 0.05 radii down. The
        // text top sits at 2.9 radii, which leaves 0.1 radii spare below the text.
        int height = (int) (getPaddingTop() + radius * 3 + fm.descent - fm.ascent + getPaddingBottom());
        // The width is whatever the parent offers; the computed height is used unless the height
        // spec forces another value.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        // For example, 300 px of content width and 3 states give 100 px cells, with centres at 50,
        // 150 and 250.
        float cell = (getWidth() - left - getPaddingRight()) / (float) maxState;
        float cy = getPaddingTop() + radius * 1.4f;

        // Segment i joins the centre of state i to the centre of state i+1, and it is drawn before
        // the circles so that they cover its ends. It takes the done colour while i <
        // currentState; with currentState 2, segment 1 is done and segment 2 is not.
        for (int i = 1; i < maxState; i++) {
            linePaint.setColor(i < currentState ? doneColor : todoColor);
            canvas.drawLine(left + cell * (i - 0.5f), cy, left + cell * (i + 0.5f), cy, linePaint);
        }
        // Moving the baseline down by half of (ascent + descent) centres the digit vertically on
        // cy.
        float numberBase = cy - (numberPaint.descent() + numberPaint.ascent()) / 2f;
        float descriptionBase = cy + radius * 1.5f - descriptionPaint.ascent();
        for (int i = 1; i <= maxState; i++) {
            float cx = left + cell * (i - 0.5f);
            int color = i <= currentState ? doneColor : todoColor;
            circlePaint.setColor(color);
            // The ring is drawn before the filled circle, at 1.25 radii with a stroke of one fifth
            // of a radius.
            if (i == currentState) {
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setStrokeWidth(radius / 5f);
                canvas.drawCircle(cx, cy, radius * 1.25f, circlePaint);
            }
            // The style is reset to FILL on every pass because the ring branch leaves the paint
            // set to STROKE.
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, radius, circlePaint);
            canvas.drawText(String.valueOf(i), cx, numberBase, numberPaint);
            // Guards the descriptions[i - 1] lookup when there are fewer entries than states.
            if (i <= descriptions.length) {
                descriptionPaint.setColor(color);
                canvas.drawText(descriptions[i - 1], cx, descriptionBase, descriptionPaint);
            }
        }
    }
}
